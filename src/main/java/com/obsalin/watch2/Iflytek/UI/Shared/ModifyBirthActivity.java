/*
 * Lets the user pick a watch's birth date on three wheels and saves it to the server. onCreate
 * loads the WatchInfo from saved state or from the intent and parses its birth string into
 * currDate, and initView then sets the year, month and day wheels from that date. Changing the
 * year or month rebuilds the day wheel so it holds only that month's days. The toolbar confirm
 * writes the wheel date back into the WatchInfo as yyyy-MM-dd and sends an edit request; on
 * success the updated WatchInfo goes back to the caller with RESULT_OK.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.OnWheelChangedListener;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ModifyBirthActivity extends BaseActivity implements OnWheelChangedListener {

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    private WatchInfo watchInfo;
    private LoadingDialog loadingDialog;

    private Date currDate;

    /**
     * The fixed pattern and US locale keep the stored birth string in ASCII digits whatever the
     * device locale is.
     */
    private static final SimpleDateFormat BIRTH_SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_choose_date_activity);
        setToolbarTitle(R.string.birth);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        // 1: modify watch info
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        // Only type 1 sets a confirm action; without a WatchInfo, onCreate returns before the
        // wheels are set up.
        switch (type) {
            case 1:
                // After recreation the saved copy is used instead of the intent, so the date saved
                // in onSaveInstanceState is the one restored.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo == null) {
                    return;
                }
                currDate = DateTimeUtils.getDateFromString(watchInfo.getBirth());
                initView();
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        // Wheel indexes map back to calendar fields: year index plus 1900, month
                        // index as Calendar's zero-based month, day index plus one. For example,
                        // items 90, 4 and 14 give 1990-05-15.
                        calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
                        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
                        calendar.set(Calendar.DATE, wvDay.getCurrentItem() + 1);

                        currDate = calendar.getTime();
                        watchInfo.setBirth(BIRTH_SDF.format(currDate));

                        requestModifyWatchInfo(watchInfo);
                    }
                });
                break;
            default:
                break;
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The wheel date is written into the WatchInfo before it is saved, so a recreated screen
        // reopens on the date the user had scrolled to rather than the stored birth.
        if (watchInfo != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
            calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
            calendar.set(Calendar.DATE, wvDay.getCurrentItem() + 1);

            currDate = calendar.getTime();
            watchInfo.setBirth(BIRTH_SDF.format(currDate));

            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Each wheel item is one number. The year wheel runs from 1900 to ten years past the current
     * year, so the item index equals the year minus 1900; a 1990 birth selects item 90.
     */
    private void initView() {
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);

        int startYear = 1900;
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 10;

        wvYear.setViewAdapter(new NumericWheelAdapter(this, startYear, endYear));
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        wvYear.setVisibleItems(3);
        wvYear.setCyclic(true);
        // Only year and month report changes, because only they change how many days the month
        // has; the day wheel needs no listener.
        wvYear.addChangingListener(this);

        wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        wvMonth.setVisibleItems(3);
        wvMonth.setCyclic(true);
        wvMonth.addChangingListener(this);

        // The day adapter must exist before its current item is set, and its length depends on the
        // year and month chosen just above.
        updateDays();
        wvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        wvDay.setVisibleItems(3);
        wvDay.setCyclic(true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    /**
     * Rebuilds the day wheel for the selected year and month and clamps the selected day to the
     * new length.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
        // Day 1 is set so that today's day of month cannot roll the date into the next month
        // before the month length is read.
        calendar.set(Calendar.DATE, 1);

        int days = calendar.getActualMaximum(Calendar.DATE);

        wvDay.setViewAdapter(new NumericWheelAdapter(this, 1, days));
        // Example: with the day on 31 and the month switched to a non-leap February, days is 28,
        // so curDay becomes 28 and the wheel moves to index 27.
        int curDay = Math.min(days, wvDay.getCurrentItem() + 1);
        wvDay.setCurrentItem(curDay - 1, true);

    }

    /**
     * Sends the edited WatchInfo. The listener shows the shared loading dialog while the request
     * runs and closes it when the request finishes.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyBirthActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 takes the success path: the updated WatchInfo goes
                    // back to the caller and the screen closes. Any other code shows a failure
                    // dialog and keeps the screen open.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        RequestDialogUtil.show(ModifyBirthActivity.this, R.string.modify_birth_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }

}
