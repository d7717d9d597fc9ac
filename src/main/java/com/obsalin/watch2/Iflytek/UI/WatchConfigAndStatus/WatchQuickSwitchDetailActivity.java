/*
 * Shows the guide image, title and explanation for one watch quick switch, chosen by an integer
 * type passed in the intent, and lets the user toggle that switch. The switch image mirrors the
 * current watch config held by the shared model. It is drawn once at creation and again on each
 * config-change event, through a subscription registered under this activity's toString key and
 * removed in onDestroy. A tap sends the opposite value to the model as a request, and the
 * request's state changes drive a loading dialog and an error dialog.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import rx.Subscription;
import rx.functions.Action1;

public class WatchQuickSwitchDetailActivity extends BaseActivity {

    private ImageView ivBackground;
    private ImageView ivSwitch;
    private TextView tvExplain;
    private LoadingDialog loadingDialog;
    /**
     * Type code read once from the intent; the same code picks the texts in initView, the config
     * getter in refreshSwitch and the setting sent in requestSetsWatch.
     */
    private int quickSwitchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_quick_swith_detail_activity);
        Intent intent = getIntent();
        // The extra must be present: a missing value comes back as null, and unboxing it to int
        // throws.
        quickSwitchType = (Integer) intent.getSerializableExtra("INTENT_KEY_QUICK_SWITCH_TYPE");
        initView();
        // Each config-change notification redraws the switch; the Integer payload is not used.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer notification) {
                        refreshSwitch();
                    }

                });
        // Stored under this activity's toString key so onDestroy can remove this subscription by
        // the same key.
        SubscriptionUtility.add(this.toString(), subscription);
        // Draws the switch from the config already held, without waiting for a change event.
        refreshSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }
    private void initView() {
        ivBackground = (ImageView) findViewById(R.id.iv_backgroud);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        // Only codes 0 to 6, 8 and 9 are handled; any other code, 7 included, leaves the title,
        // image and text as the layout sets them.
        switch (quickSwitchType) {
            case 0:
                setToolbarTitle(R.string.strange_call);
                ivBackground.setImageResource(R.drawable.quick_switch_strange_call_guide);
                tvExplain.setText(R.string.quick_switch_explain_strange_call);
                break;
            case 1:
                setToolbarTitle(R.string.no_disturb);
                ivBackground.setImageResource(R.drawable.quick_switch_no_disturb_guide);
                tvExplain.setText(R.string.quick_switch_explain_no_disturb);
                break;
            case 2:
                setToolbarTitle(R.string.reserve_power);
                ivBackground.setImageResource(R.drawable.quick_switch_reserve_power_guide);
                tvExplain.setText(R.string.quick_switch_explain_reserve_power);
                break;
            case 3:
                setToolbarTitle(R.string.call_position);
                ivBackground.setImageResource(R.drawable.quick_switch_call_position_guide);
                tvExplain.setText(R.string.quick_switch_explain_call_position);
                break;
            case 4:
                setToolbarTitle(R.string.disallow_shutdown);
                ivBackground.setImageResource(R.drawable.quick_switch_disallow_shutdown_guide);
                tvExplain.setText(R.string.quick_switch_explain_disallow_shutdown);
                break;
            case 5:
                setToolbarTitle(R.string.auto_answer);
                ivBackground.setImageResource(R.drawable.quick_switch_auto_answer_guide);
                tvExplain.setText(R.string.quick_switch_explain_auto_answer);
                break;
            case 6:
                setToolbarTitle(R.string.power_save_mode);
                ivBackground.setImageResource(R.drawable.quick_switch_powersave_mode_guide);
                tvExplain.setText(R.string.quick_switch_explain_powersave_mode);
                break;
            case 8:
                setToolbarTitle(R.string.accurate_walk_num_mode);
                ivBackground.setImageResource(R.drawable.quick_switch_accurate_walk_num_guide);
                tvExplain.setText(R.string.quick_switch_explain_accurate_walk_num);
                break;
            case 9:
                setToolbarTitle(R.string.volte_mode);
                ivBackground.setImageResource(R.drawable.quick_switch_volte_mode_guide);
                tvExplain.setText(R.string.quick_switch_explain_volte_mode);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the current config and selects the switch image when the chosen setting is nonzero; a
     * stored 0 counts as opened and leaves it unselected. Example: for type 1, getNoDisturb()
     * returning 1 gives isOpened false, so ivSwitch becomes selected. With no config loaded, the
     * switch keeps its current look.
     */
    private void refreshSwitch() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {
            // Stays true for unhandled types, so those show the switch unselected whenever a
            // config is present.
            boolean isOpened = true;
            switch (quickSwitchType) {
                case 0:
                    isOpened = watchConfigInfo.getStrangeCall() == 0 ? true : false;
                    break;
                case 1:
                    isOpened = watchConfigInfo.getNoDisturb() == 0 ? true : false;
                    break;
                case 2:
                    isOpened = watchConfigInfo.getReservePower() == 0 ? true : false;
                    break;
                case 3:
                    isOpened = watchConfigInfo.getCallPosition() == 0 ? true : false;
                    break;
                case 4:
                    isOpened = watchConfigInfo.getDisAllowShutdown() == 0 ? true : false;
                    break;
                case 5:
                    isOpened = watchConfigInfo.getAutoAnswer() == 0 ? true : false;
                    break;
                case 6:
                    isOpened = watchConfigInfo.getPowerSaveMode() == 0 ? true : false;
                    break;
                case 8:
                    isOpened = watchConfigInfo.getAccurateWalkNumMode() == 0 ? true : false;
                    break;
                case 9:
                    isOpened = watchConfigInfo.getVoLTEMode() == 0 ? true : false;
                    break;
                default:
                    break;
            }
            ivSwitch.setSelected(!isOpened);
        }
    }

    public void onClickIvSwitch(View v) {
        requestSetsWatch();
    }

    private void requestSetsWatch() {
        // Sends the opposite of what is shown: selected (stored value nonzero) sends 0, and
        // unselected (stored 0) sends 1. The switch is not flipped here; only refreshSwitch
        // changes its look.
        final int value = ivSwitch.isSelected() ? 0 : 1;
        final ResRequest rr = new ResRequest();
        // Runs on each state change of rr: Getting shows the loading dialog, reusing the instance
        // kept in loadingDialog, and a finished state closes it.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchDetailActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // 10000 is the only finish code treated as success; any other code shows a
                    // failure dialog carrying that code.
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(WatchQuickSwitchDetailActivity.this, R.string.set_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is attached before the request is handed to the model, so no state change
        // made during the call is missed.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, value, quickSwitchType);
    }
}
