/*
 * Shows the watch's scheduled power-on and power-off settings and lets the user toggle each one or
 * open TimingSwitchSetTimeActivity to change its time. onCreate subscribes refresh to the model's
 * config-change event, draws once from the cached config, then asks the model to fetch settings.
 * Toggle clicks flip a flag on the TimingSwitchInfo of the current config and send it through
 * requestSetTimingSwitch. Both request listeners show a loading dialog while the request is
 * Getting, close it when finished, and show an error dialog for any finish code other than 10000.
 * The subscription is keyed by this.toString() and removed in onDestroy.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

// 定时开关机Activity
public class TimingSwitchActivity extends BaseActivity
{
    private TextView tvOnSwitch;
    private TextView tvOffSwitch;
    private ImageView ivOnSwitch;
    private ImageView ivOffSwitch;

    /**
     * Shared by both request listeners; showDialog gets the previous instance and its return value
     * is stored back, so one field serves every request.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_timing_switch_activity);
        setToolbarTitle(R.string.power_timer);

        // Views are bound before the subscription and the first refresh, because refresh writes to
        // all four.
        tvOnSwitch = (TextView) this.findViewById(R.id.tv_on_switch);
        tvOffSwitch = (TextView) this.findViewById(R.id.tv_off_switch);
        ivOnSwitch = (ImageView) this.findViewById(R.id.iv_on_switch);
        ivOffSwitch = (ImageView) this.findViewById(R.id.iv_off_switch);

        // 手表配置改变事件
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refresh();
                    }
                });
        // The key is this activity's toString(), so onDestroy can remove exactly this
        // subscription.
        SubscriptionUtility.add(this.toString(), subscription);

        // refresh shows whatever config is already cached; the fetch that follows can trigger the
        // change event, which runs refresh again.
        refresh();
        requestGetSets();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes the subscription registered under the same key in onCreate.
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * Reads the current config and falls back to a default when the config or its timing info is
     * absent.
     */
    private void refresh()
    {

        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = null;
        if (watchConfigInfo != null)
        {
            timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
        }

        // The default has both switches off and both times 0, so the page can still render before
        // any settings have loaded.
        if (timingSwitchInfo == null)
        {
            timingSwitchInfo = new TimingSwitchInfo();
            timingSwitchInfo.setOnEnable(false);
            timingSwitchInfo.setOffEnable(false);
            timingSwitchInfo.setOnTime(0L);
            timingSwitchInfo.setOffTime(0L);
        }

        // 更新开关显示
        if (timingSwitchInfo.isOnEnable())
        {
            ivOnSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        else
        {
            ivOnSwitch.setImageResource(R.drawable.switch_off);
        }
        if (timingSwitchInfo.isOffEnable())
        {
            ivOffSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        else
        {
            ivOffSwitch.setImageResource(R.drawable.switch_off);
        }

        // 更新时间显示
        tvOnSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOnTime()), new SimpleDateFormat("HH:mm", Locale.getDefault())));
        // Times are longs turned into strings for DateTimeUtils.getDate with an HH:mm pattern;
        // TimingSwitchSetTimeActivity stores them in seconds.
        tvOffSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOffTime()), new SimpleDateFormat("HH:mm", Locale.getDefault())));
    }

    /**
     * Does nothing when no config or timing info is loaded, unlike refresh, which falls back to
     * defaults. The icon is not redrawn here; it changes only when refresh runs again from the
     * change event.
     */
    public void onClickIvOnSwitch(View view)
    {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null && watchConfigInfo.getTimingSwitchInfo() != null)
        {
            TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
            timingSwitchInfo.setOnEnable(!timingSwitchInfo.isOnEnable());

            requestSetTimingSwitch(timingSwitchInfo);
        }
    }

    /**
     * Same as onClickIvOnSwitch, but for the power-off flag.
     */
    public void onClickIvOffSwitch(View view)
    {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null && watchConfigInfo.getTimingSwitchInfo() != null)
        {
            TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
            timingSwitchInfo.setOffEnable(!timingSwitchInfo.isOffEnable());

            requestSetTimingSwitch(timingSwitchInfo);
        }
    }

    /**
     * Type 0 tells the time screen to edit the on time. The result-mode extra is not set, so that
     * screen sends the request itself.
     */
    public void onClickLlOnTime(View view)
    {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = watchConfigInfo == null ? null : watchConfigInfo.getTimingSwitchInfo();
        if (timingSwitchInfo != null)
        {
            Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOnTime());
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 0);
            startActivity(intentTimingSwitchSetTime);
        }
    }

    /**
     * Type 1 tells the time screen to edit the off time; any other type would also write the off
     * time there, but only 0 and 1 are passed.
     */
    public void onClickLlOffTime(View view)
    {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = watchConfigInfo == null ? null : watchConfigInfo.getTimingSwitchInfo();
        if (timingSwitchInfo != null)
        {
            Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOffTime());
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 1);
            startActivity(intentTimingSwitchSetTime);
        }
    }

    // 请求获得各项设置
    private void requestGetSets()
    {

        // The listener runs on each state change of rr and checks rr itself, so the request object
        // must be final to be captured.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 在请求发生错误时,提示错误原因
                    if (rr.finishCode != 10000) {
                        // Only a finish code of 10000 counts as success; any other code is shown
                        // to the user with the get-settings failure text.
                        RequestDialogUtil.show(TimingSwitchActivity.this, R.string.get_sets_fail, rr.finishCode);
                    }
                }
            }
        });

        // The listener is added before the request starts, so the Getting transition and its
        // loading dialog are not missed.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
    }

    /**
     * Unlike the time screen, this stays open on success; the updated state reaches the view
     * through the config-change event.
     */
    private void requestSetTimingSwitch(TimingSwitchInfo timingSwitchInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 在请求发生错误时,提示错误原因
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(TimingSwitchActivity.this, R.string.set_timing_switch_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetTimingSwitch(rr,timingSwitchInfo);
    }
}
