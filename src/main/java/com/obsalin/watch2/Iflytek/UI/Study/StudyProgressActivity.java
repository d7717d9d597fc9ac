/*
 * Shows a per-day study history for one book, newest day first, and loads it in date windows as
 * the user scrolls. onCreate sets endTime to the end of today and requests a first seven-day
 * window. Each successful response fills studyProgressInfoList with one entry per day, either a
 * server record or a placeholder, hands the list to the adapter through refresh, and moves endTime
 * to the day before the window just shown. Scrolling to the end posts loadMoreRunnable, which
 * requests the next three-day window the same way. Tapping a day that has answer statistics opens
 * StudyProgressDetailActivity, and a button opens WordGraspingStateActivity for the same book.
 */
package com.obsalin.watch2.Iflytek.UI.Study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.LoadMoreRecyclerView;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StudyProgressActivity extends BaseActivity {

    /**
     * Server study times are compared with strings in this format, so a record whose date uses
     * another format never matches and its day is shown as a placeholder.
     */
    private static final SimpleDateFormat STUDY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Day length in seconds; all window arithmetic on beginTime and endTime steps by this amount.
     */
    private static final long ONE_DAY_SECONDS = 24 * 60 * 60;
    private LoadMoreRecyclerView lmrvStudyProgress;
    /**
     * The adapter holds this same list object after refresh, so entries appended here are what the
     * list shows. It stays null until the first successful response.
     */
    private List<StudyProgressInfo> studyProgressInfoList;
    private StudyProgressAdapter studyProgressAdapter;
    /**
     * beginTime and endTime bound the window of the request in flight, inclusive at both ends;
     * endTime moves back after each success.
     */
    private long beginTime;
    private long endTime;
    private int book;
    /**
     * Kept so that repeated requests reuse one dialog and onDestroy can close one that is still
     * showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * A single instance, so that removeCallbacks in onDestroy can cancel a delayed load that has
     * not run yet.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            requestGetStudyByBook(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_progress_activity);
        book = getIntent().getIntExtra("INTENT_KEY_STUDY_BOOK", 0);
        String title = String.format(getString(R.string.book_number), book);
        setToolbarTitle(title);
        // Starting point of the first window; every later window is counted backward from here.
        endTime = DateTimeUtils.getTodayLastTimeStamp();
        // The first request is sent before the list view and adapter are set up. Its callback's
        // refresh uses both, so they must exist by the time the request finishes.
        requestGetStudyByBook(true);

        lmrvStudyProgress = (LoadMoreRecyclerView) findViewById(R.id.lmrv_study_progress);
        if (lmrvStudyProgress != null) {
            lmrvStudyProgress.setLayoutManager(new LinearLayoutManager(this));
            lmrvStudyProgress.setHasFixedSize(true);
            lmrvStudyProgress.addItemDecoration(new RecyclerViewListDecoration(this, 1, false));
            studyProgressAdapter = new StudyProgressAdapter(this, studyProgressInfoList);
            studyProgressAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    Intent i = new Intent(StudyProgressActivity.this, StudyProgressDetailActivity.class);
                    // Placeholder days carry no answer statistics, so tapping them does nothing.
                    // The detail screen reads those statistics without a null check.
                    if (studyProgressInfoList.get(adapterPosition).getAnswerStatisticsInfo() != null) {
                        i.putExtra("INTENT_KEY_STUDY_PROGRESS_INFO", studyProgressInfoList.get(adapterPosition));
                        startActivity(i);
                    }
                }
            });
            lmrvStudyProgress.setAdapter(studyProgressAdapter);
            lmrvStudyProgress.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The next window is requested after a one-second delay, not at once.
                    lmrvStudyProgress.postDelayed(loadMoreRunnable, 1000);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (lmrvStudyProgress != null) {
            // Cancels a pending load so it cannot send a request after the screen is gone.
            lmrvStudyProgress.removeCallbacks(loadMoreRunnable);
        }
        if (loadingDialog != null) {
            LoadingDialogUtil.closeDialog(loadingDialog);
        }
        super.onDestroy();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickBtnWordStudyStatistics(View v) {
        Intent i = new Intent(StudyProgressActivity.this, WordGraspingStateActivity.class);
        // Same extra key that WordGraspingStateActivity reads its book number from.
        i.putExtra("INTENT_KEY_STUDY_BOOK", book);
        startActivity(i);
    }

    private void refreshStudyProgressInfoList() {
        if (studyProgressInfoList == null) {
            studyProgressInfoList = new ArrayList<>();
        }
    }

    /**
     * hasMore is forced to false while the list is empty, so the view stops asking for more when
     * no days have been added.
     */
    private void refresh(boolean hasMore) {
        refreshStudyProgressInfoList();
        studyProgressAdapter.setDataSet(studyProgressInfoList);
        hasMore = studyProgressInfoList.size() != 0 && hasMore;
        lmrvStudyProgress.notifyMoreFinish(hasMore);
    }

    /**
     * The first window spans seven days, from endTime minus 6 days through endTime, and later
     * windows span three. For example, after the first success endTime lies 7 days before today's
     * end, and the next window covers the days 7, 8 and 9 back.
     */
    private void requestGetStudyByBook(boolean isFirstRequest) {
        if (isFirstRequest) {
            beginTime = endTime - 6 * ONE_DAY_SECONDS;
        } else {
            beginTime = endTime - 2 * ONE_DAY_SECONDS;
        }

        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(StudyProgressActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Codes 0 and 2 both count as finished without error. Code 0 carries a list to
                    // merge, and code 2 adds nothing and marks the end of the history. Code 1
                    // shows an error hint, and any other code is ignored.
                    if (rr.finishCode == 0 || rr.finishCode == 2) {
                        boolean hasMore = true;
                        if (rr.finishCode == 0) {
                            List<StudyProgressInfo> list = (List<StudyProgressInfo>) rr.respMap.get("list");
                            if (studyProgressInfoList == null) {
                                studyProgressInfoList = new ArrayList<>();
                            }

                            // One entry per day, newest first; days without a record get a placeholder
                            for (long time = endTime; time >= beginTime; time -= ONE_DAY_SECONDS) {
                                boolean hasStudyRecord = false;
                                String parsedTime = DateTimeUtils.getDate(String.valueOf(time), STUDY_DATE_FORMAT);
                                // Only the first record with that day's date is used; further
                                // records with the same date are skipped.
                                for (StudyProgressInfo info : list) {
                                    if (info.getStudyTime().equals(parsedTime)) {
                                        hasStudyRecord = true;
                                        studyProgressInfoList.add(info);
                                        break;
                                    }
                                }

                                if (!hasStudyRecord) {
                                    StudyProgressInfo info = new StudyProgressInfo();
                                    info.setStudyTime(parsedTime);
                                    // The placeholder gets the no-record text as its completion
                                    // value and no answer statistics, so the adapter hides its
                                    // arrow.
                                    info.setComplete(getString(R.string.study_no_record));
                                    info.setBook(book);
                                    studyProgressInfoList.add(info);
                                }
                            }
                        }

                        if (rr.finishCode == 2) {
                            hasMore = false;
                        }

                        refresh(hasMore);
                        // This also runs for code 2, so the window moves back even when nothing
                        // was added. For example, after the first window (begin = today's end
                        // minus 6 days), endTime becomes today's end minus 7 days.
                        endTime = beginTime - ONE_DAY_SECONDS;
                    } else if (rr.finishCode == 1) {
                        // The finish code is passed on so the dialog can choose its message from
                        // it.
                        RequestDialogUtil.show(StudyProgressActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getStudyModel().requestResGetStudyByBook(rr, book, beginTime, endTime, isFirstRequest);
    }
}
