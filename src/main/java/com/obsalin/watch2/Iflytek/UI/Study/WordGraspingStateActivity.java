/*
 * Shows word statistics for one book: total words, recited words and grasped words, with optional
 * detail text. refreshView reads the cached state for the book from the study model. A request
 * asks the model for fresh state, but the request's own callback only shows and closes the loading
 * dialog. The model's wordGraspingStateInfoListChangeEvent calls refreshView again. The
 * subscription is registered under this activity's toString() key, and onDestroy removes it with
 * the same key.
 */
package com.obsalin.watch2.Iflytek.UI.Study;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Study.WordGraspingStateInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import rx.Subscription;
import rx.functions.Action1;

public class WordGraspingStateActivity extends BaseActivity {

    private int book;
    private LoadingDialog loadingDialog;
    private WordGraspingStateInfo wordGraspingStateInfo;
    private TextView tvWordCount;
    private TextView tvReciteCount;
    private TextView tvReciteDetail;
    private TextView tvGraspingCount;
    private TextView tvGraspingDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_grasping_state_activity);
        setToolbarTitle(R.string.word_study_statistics);
        // Same extra key that StudyProgressActivity sets; the book is 0 when the extra is absent.
        book = getIntent().getIntExtra("INTENT_KEY_STUDY_BOOK", 0);

        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        tvReciteCount = (TextView) findViewById(R.id.tv_recite_count);
        tvReciteDetail = (TextView) findViewById(R.id.tv_recite_detail);
        tvGraspingCount = (TextView) findViewById(R.id.tv_grasping_count);
        tvGraspingDetail = (TextView) findViewById(R.id.tv_grasping_detail);

        // Subscribed before the request starts, so a change event raised while it runs is handled.
        // The emitted Integer is ignored, and the whole view is read again.
        Subscription subscription = AppManager.getInstance().getStudyModel().wordGraspingStateInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshView();
            }
        });
        // Stored under a key so that onDestroy can drop it by the same key. Until then, each event
        // still sets text on this activity's views.
        SubscriptionUtility.add(toString(), subscription);

        requestGetGraspingState();
        // Shows any state already cached for this book right away, before the request finishes.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    private void refreshView() {
        // A null result leaves every view as it is.
        wordGraspingStateInfo = AppManager.getInstance().getStudyModel().getWordGraspingStateInfo(book);
        if (wordGraspingStateInfo != null) {
            String wordCount = String.format(getString(R.string.word_count), wordGraspingStateInfo.getWordCount());
            tvWordCount.setText(wordCount);
            String reciteWordCount = String.format(getString(R.string.recite_word_count), wordGraspingStateInfo.getReciteCount());
            tvReciteCount.setText(reciteWordCount);
            // Detail texts are replaced only when non-empty, so an empty detail keeps the text
            // already shown.
            if (!TextUtils.isEmpty(wordGraspingStateInfo.getReciteDetail())) {
                tvReciteDetail.setText(wordGraspingStateInfo.getReciteDetail());
            }
            String graspingWordCount = String.format(getString(R.string.grasping_word_count), wordGraspingStateInfo.getGraspingCount());
            tvGraspingCount.setText(graspingWordCount);
            if (!TextUtils.isEmpty(wordGraspingStateInfo.getGraspingDetail())) {
                tvGraspingDetail.setText(wordGraspingStateInfo.getGraspingDetail());
            }
        }
    }

    private void requestGetGraspingState() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // Passing the current dialog lets showDialog reuse it. The returned dialog is
                    // kept so the finished branch closes the right one.
                    loadingDialog = LoadingDialogUtil.showDialog(WordGraspingStateActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    // Nothing is done with the result here; new data reaches the screen only
                    // through the change event.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                }
            }
        });

        // The request takes no book argument; refreshView then picks this book's entry from the
        // model.
        AppManager.getInstance().getStudyModel().requestResGetGraspingState(rr);
    }
}
