/*
 * Lets the user pick an hour and a minute on two wheels for either the power-on time (type 0) or
 * the power-off time (type 1). The start value, in seconds, comes from saved state or the intent.
 * On confirm, the chosen time becomes seconds for 1970-01-02 at that hour and minute in the
 * default time zone and is written into the current config's TimingSwitchInfo. The value is then
 * either returned as the activity result, when the result flag is set, or sent to the model, and
 * the screen finishes on finish code 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimingSwitchSetTimeActivity extends BaseActivity
{
    private WheelView wvHour;
    private WheelView wvMinute;

    /**
     * Time in seconds: it is multiplied by 1000 to seed the wheels and divided by 1000 on confirm.
     */
    private Long time;

    /**
     * 0 edits the power-on time, 1 the power-off time; defaults to 0 when the extra is missing.
     */
    private int type;

    private LoadingDialog loadingDialog;

    /**
     * When true, confirm hands the time back through setResult instead of sending a request.
     */
    boolean isStartActivityForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timing_switch_set_time_activity);
        setToolbarTitle(R.string.time);

        // Type is not saved in onSaveInstanceState because it is read again from the launching
        // intent, which getIntent still returns after recreation.
        type = getIntent().getIntExtra("INTENT_KEY_TIMING_SWITCH_TYPE",0);

        // 恢复参数
        if (savedInstanceState != null)
        {
            // Saved state wins over the intent, so a time set by confirm survives recreation.
            time = savedInstanceState.getLong("INTENT_KEY_TIMING_SWITCH_TIME");
            isStartActivityForResult = savedInstanceState.getBoolean("INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT",false);
        }
        else
        {
            time = getIntent().getLongExtra("INTENT_KEY_TIMING_SWITCH_TIME", 0L);
            isStartActivityForResult = getIntent().getBooleanExtra("INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT",false);
        }

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("INTENT_KEY_TIMING_SWITCH_TIME", time);
        outState.putBoolean("INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT", isStartActivityForResult);
    }

    private void initView()
    {
        if (type == 1)
        {
            setToolbarTitle(R.string.timing_switch_off);
        }
        else
        {
            setToolbarTitle(R.string.timing_switch_on);
        }

        // 确认按钮
        ImageView ivConfirm = (ImageView) this.findViewById(R.id.iv_toolbar_next_step);
        // The confirm icon is part of the toolbar layout and is only shown here; without it the
        // wheels cannot be committed.
        if (ivConfirm != null)
        {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Months are zero-based, so 0 is January. Example: 07:30 in UTC+8 is
                    // 1970-01-01 23:30 UTC, which is 84600 seconds. With day 2, zones ahead of UTC
                    // still give a positive value, whereas January 1 at 00:30 in UTC+8 would be
                    // negative.
                    GregorianCalendar calendar=new GregorianCalendar(1970,0,2,wvHour.getCurrentItem(),wvMinute.getCurrentItem());

                    time = calendar.getTimeInMillis()/1000L;

                    // No null checks here; TimingSwitchActivity opens this screen only when the
                    // config and its timing info both exist.
                    TimingSwitchInfo timingSwitchInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getTimingSwitchInfo();
                    // Type 0 writes the on time; any other type writes the off time.
                    if (type == 0)
                    {
                        timingSwitchInfo.setOnTime(time);
                    }
                    else
                    {
                        timingSwitchInfo.setOffTime(time);
                    }

                    // 如果打开这个activity是需要获得结果的,那么应该将结果作为关闭activity的结果进行返回
                    if (isStartActivityForResult)
                    {
                        // The result uses the same key and unit (seconds) as the incoming extra.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", time);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        // 设置定时开关机
                        requestSetTimingSwitch(timingSwitchInfo);
                    }
                }
            });

        }


        // Calendar.getInstance uses the default zone, as the confirm path does, so 84600 reads
        // back as 07:30 in UTC+8. The default of 0 shows 00:00 in UTC and 08:00 in UTC+8.
        Calendar calendarBegin = Calendar.getInstance(); // 创建一个Calendar实例
        calendarBegin.setTimeInMillis(time * 1000L); // 将日历设置为给定的时间戳

        // 时
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);

        // The confirm handler uses the item index directly as the hour, which matches because the
        // range starts at 0; the minute wheel relies on the same thing.
        NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 0, 23);

        wvHour.setViewAdapter(adapterHours);

        wvHour.setCurrentItem(calendarBegin.get(Calendar.HOUR_OF_DAY));

        wvHour.setVisibleItems(3);
        // Cyclic wheels wrap from 23 back to 0 and from 59 back to 0.
        wvHour.setCyclic(true);

        // 分
        NumericWheelAdapter adapterMinutes = new NumericWheelAdapter(this, 0, 59);

        wvMinute.setViewAdapter(adapterMinutes);

        wvMinute.setCurrentItem(calendarBegin.get(Calendar.MINUTE));

        wvMinute.setVisibleItems(3);
        wvMinute.setCyclic(true);

    }

    // 请求设置定时开关机
    private void requestSetTimingSwitch(TimingSwitchInfo timingSwitchInfo)
    {
        // Unlike TimingSwitchActivity's request, this one closes the screen on success, returning
        // the user to the list.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchSetTimeActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 成功时关闭页面,在请求发生错误时,提示错误原因
                    if (rr.finishCode == 10000) {
                        // Finishing only on 10000 keeps the wheels open after a failure so the
                        // user can retry.
                        finish();
                    } else {
                        RequestDialogUtil.show(TimingSwitchSetTimeActivity.this, R.string.set_timing_switch_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetTimingSwitch(rr, timingSwitchInfo);
    }
}
