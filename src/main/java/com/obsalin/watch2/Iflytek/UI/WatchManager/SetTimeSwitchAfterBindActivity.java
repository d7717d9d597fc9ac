/*
 * Step shown right after a watch is bound: it shows power-on and power-off times with enable
 * toggles, seeded with 06:30 and 23:00 and both enabled, and sends them to the watch when the user
 * goes on. timingSwitchInfo is the one state that the toggles, the time pickers and refresh share;
 * toggle clicks and picker results write into it, and refresh copies it into the views. onCreate
 * builds the defaults first, then subscribes to config change events under the activity's toString
 * key, draws, and issues a get-sets request. A successful send opens WatchInfoActivity with the
 * watchInfo this screen was given.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.TimingSwitchSetTimeActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

public class SetTimeSwitchAfterBindActivity extends BaseActivity {
    /**
     * Both request listeners use this. Each passes the current dialog to
     * LoadingDialogUtil.showDialog and stores the one it returns, so closeDialog acts on the
     * dialog last shown.
     */
    private LoadingDialog loadingDialog;

    private TimingSwitchInfo timingSwitchInfo = new TimingSwitchInfo();
    private TextView tvOnSwitch;
    private TextView tvOffSwitch;
    private ImageView ivOnSwitch;
    private ImageView ivOffSwitch;
    /**
     * Comes from the launching intent or, after recreation, from saved state. It is only handed on
     * to WatchInfoActivity.
     */
    private WatchInfo watchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_switch_after_bind);
        // A non-null bundle means the activity is being recreated, so the watchInfo saved in
        // onSaveInstanceState is read instead of the intent extra. Both use the same key.
        if (null != savedInstanceState) {
            watchInfo = (WatchInfo) savedInstanceState.get("INTENT_KEY_WATCH_INFO");
        } else {
            watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
        }

        tvOnSwitch = (TextView) findViewById(R.id.tv_on_switch);
        tvOffSwitch = (TextView) findViewById(R.id.tv_off_switch);
        ivOnSwitch = (ImageView) findViewById(R.id.iv_on_switch);
        ivOffSwitch = (ImageView) findViewById(R.id.iv_off_switch);

        // Times are epoch seconds for a local clock time on 2 January 1970 in the default time
        // zone. In UTC+8, 1 January 06:30 would fall before the epoch. 2 January 06:30 local is 1
        // January 22:30 UTC, so onSeconds is 81000 and offSeconds (23:00) is 140400.
        GregorianCalendar on = new GregorianCalendar(
                1970, Calendar.JANUARY, 2, 6, 30);
        long onSeconds = on.getTimeInMillis() / 1000;
        GregorianCalendar off = new GregorianCalendar(
                1970, Calendar.JANUARY, 2, 23, 0);
        long offSeconds = off.getTimeInMillis() / 1000;

        // Defaults are set on every create, recreation included, so edits made before a recreation
        // are not carried over.
        timingSwitchInfo = new TimingSwitchInfo();
        timingSwitchInfo.setOnEnable(true);
        timingSwitchInfo.setOffEnable(true);
        timingSwitchInfo.setOnTime(onSeconds);
        timingSwitchInfo.setOffTime(offSeconds);



        //订阅当前的手表配置和状态
        Subscription currentWatchConfigInfoChangeEvent =
                AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                refresh();
                            }
                        });
        // Registered under this.toString(). onDestroy removes by the same string, so both calls
        // must run on the same instance.
        SubscriptionUtility.add(this.toString(), currentWatchConfigInfoChangeEvent);


        // Draws the defaults before the fetch starts, so the views hold values while the request
        // runs.
        refresh();
        // Its listener only drives the loading dialog and shows get_sets_fail when finishCode is
        // not 10000. It writes nothing into timingSwitchInfo.
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key string as the add in onCreate, which is the only way to reach that
        // subscription.
        SubscriptionUtility.remove(SetTimeSwitchAfterBindActivity.this.toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps watchInfo across recreation. timingSwitchInfo is not saved, so onCreate puts the
        // defaults back.
        outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this step
    }

    public void onClickNextStep(View view) {
        // timingSwitchInfo holds the toggles' states already; they are copied once more here, just
        // before sending.
        timingSwitchInfo.setOnEnable(ivOnSwitch.isSelected());
        timingSwitchInfo.setOffEnable(ivOffSwitch.isSelected());
        // Navigation happens only in this request's listener, once finishCode is 10000. On any
        // other code the user stays here and sees a failure dialog.
        requestSetTimingSwitch(timingSwitchInfo);
    }

    /**
     * Pushes timingSwitchInfo into the views. The toggles keep their state in it as they flip, so
     * a redraw shows what the user set.
     */
    private void refresh() {
        if (timingSwitchInfo.isOnEnable()) {
            ivOnSwitch.setSelected(true);
        } else {
            ivOnSwitch.setSelected(false);
        }

        if (timingSwitchInfo.isOffEnable()) {
            ivOffSwitch.setSelected(true);
        } else {
            ivOffSwitch.setSelected(false);
        }

        // Both times reach DateTimeUtils.getDate as decimal strings of their seconds value, with
        // an HH:mm pattern in the default locale.
        tvOnSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOnTime()),
                new SimpleDateFormat("HH:mm", Locale.getDefault())));
        tvOffSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOffTime()),
                new SimpleDateFormat("HH:mm", Locale.getDefault())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data nothing changes, whatever the codes. A result that lacks the time extra
        // sets that time to 0.
        if (null != data) {
            // 21: power-on time, 22: power-off time
            if (requestCode == 21) {
                if (resultCode == RESULT_OK) {
                    // Read under the same key that onClickLlOnTime and onClickLlOffTime used to
                    // pass the start value.
                    long best = data.getLongExtra("INTENT_KEY_TIMING_SWITCH_TIME", 0);
                    timingSwitchInfo.setOnTime(best);
                    refresh();
                }
            } else if (requestCode == 22) {
                if (resultCode == RESULT_OK) {
                    long best = data.getLongExtra("INTENT_KEY_TIMING_SWITCH_TIME", 0);
                    timingSwitchInfo.setOffTime(best);
                    refresh();
                }
            }
        }
    }

    /**
     * Flips the view and keeps its new state in timingSwitchInfo.
     */
    public void onClickIvOnSwitch(View view) {
        view.setSelected(!view.isSelected());
        timingSwitchInfo.setOnEnable(view.isSelected());
    }

    public void onClickIvOffSwitch(View view) {
        view.setSelected(!view.isSelected());
        timingSwitchInfo.setOffEnable(view.isSelected());
    }

    public void onClickLlOnTime(View view) {
        Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
        // The current on time is the picker's start value. Type 0 with request code 21 marks the
        // on time, as type 1 with 22 marks the off time below.
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOnTime());
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 0);
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT", true);
        startActivityForResult(intentTimingSwitchSetTime, 21);
    }

    public void onClickLlOffTime(View view) {
        Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOffTime());
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 1);
        intentTimingSwitchSetTime.putExtra("INTENT_KEY_IS_START_ACTIVITY_FOR_RESULT", true);
        startActivityForResult(intentTimingSwitchSetTime, 22);
    }

    /**
     * 获取手表当前设置
     */
    private void requestGetSets() {
        final ResRequest request = new ResRequest();
        request.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (request.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(SetTimeSwitchAfterBindActivity.this, loadingDialog);
                } else if (request.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (request.finishCode != 10000) {
                        RequestDialogUtil.show(SetTimeSwitchAfterBindActivity.this, R.string.get_sets_fail, request.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(request);
    }

    /**
     * The parameter shadows the field, but the only caller passes the field itself, so both name
     * the same object.
     */
    private void requestSetTimingSwitch(final TimingSwitchInfo timingSwitchInfo) {
        final ResRequest request = new ResRequest();
        request.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (request.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(SetTimeSwitchAfterBindActivity.this, loadingDialog);
                } else if (request.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only 10000 leads to WatchInfoActivity; every other finishCode shows
                    // set_timing_switch_fail with that code.
                    if (request.finishCode == 10000) {
                        Intent intentWatchInfo = new Intent(SetTimeSwitchAfterBindActivity.this, WatchInfoActivity.class);
                        intentWatchInfo.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                        startActivity(intentWatchInfo);
                    } else {
                        RequestDialogUtil.show(SetTimeSwitchAfterBindActivity.this, R.string.set_timing_switch_fail, request.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetTimingSwitch(request,timingSwitchInfo);
    }
}
