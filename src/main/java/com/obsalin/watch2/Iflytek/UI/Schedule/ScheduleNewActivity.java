/*
 * Shows one schedule passed in by intent or restored from saved state as time, date and content
 * text, and lets the user confirm it with a save or open ScheduleSetActivity to edit it. The
 * confirm icon is shown and wired only when a schedule is present, and it sends the save request
 * through the schedule model. The request's state listener shows a loading dialog while the
 * request is getting, closes the dialog when it finishes, and then either finishes the activity on
 * code 10000 or shows a failure dialog. The schedule is written back under the same key on save so
 * a recreated activity reads it before the intent.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Deprecated
public class ScheduleNewActivity extends BaseActivity
{
    // UI
    private LoadingDialog loadingDialog;

    // Data
    private ScheduleInfo scheduleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_new_activity);

        // Saved state wins over the intent extra, so an object kept across recreation is not
        // replaced by the launch copy.
        if (savedInstanceState != null) {
            scheduleInfo = savedInstanceState.getParcelable("INTENT_KEY_SCHEDULE_INFO");
        } else {
            scheduleInfo = getIntent().getParcelableExtra("INTENT_KEY_SCHEDULE_INFO");
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);

        if (scheduleInfo != null) {
            if (ivConfirm != null) {
                ivConfirm.setVisibility(View.VISIBLE);
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSaveSchedule(scheduleInfo);
                    }
                });
            }

            // The stored time is in seconds and is scaled to milliseconds for Date; the long
            // literal keeps the product in long arithmetic.
            Date date = new Date(scheduleInfo.getDateTime() * 1000L);
            SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Both formatters use the default locale and time zone; "HH:mm" is 24-hour, e.g.
            // 14:05.
            SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

            if (tvTime != null) {
                tvTime.setText(timeSDF.format(date));
            }

            if (tvDate != null) {
                tvDate.setText(dateSDF.format(date));
            }

            if (tvContent != null) {
                tvContent.setText(scheduleInfo.getContent());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
    }

    /**
     * Hands the current schedule to the editor under the same extra key; this activity stays open
     * underneath.
     */
    public void onClickRlNewSchedule(View view)
    {
        Intent intent = new Intent(this, ScheduleSetActivity.class);
        intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
        startActivity(intent);
    }

    /**
     * Builds a fresh request per save, so each click registers its own listener; the listener
     * reads the request's state on every change.
     */
    private void requestSaveSchedule(final ScheduleInfo scheduleInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleNewActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 closes the screen; any other code is passed to the
                    // failure dialog with the set_fail text.
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(ScheduleNewActivity.this, R.string.set_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getScheduleModel().requestResSaveSchedule(rr, scheduleInfo);
    }
}
