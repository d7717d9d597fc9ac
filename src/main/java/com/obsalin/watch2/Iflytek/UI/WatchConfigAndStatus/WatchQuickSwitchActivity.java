/*
 * Shows the current watch's settings as a list of on/off rows. Tapping a row opens a detail
 * screen, and tapping its switch icon sends a request to flip that setting. onCreate builds the
 * item objects once and binds them to a WatchQuickSwitchAdapter. It then subscribes to
 * config-change and watch-id-change events, both of which rebuild the visible list, and finally
 * asks for the watch's settings. refreshList picks which items appear using the current
 * WatchConfigInfo, the skin model and the product model. The switch handlers do not change an
 * item's status themselves; the shown state only changes when refreshList runs again.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;
import com.obsalin.watch2.Iflytek.productmanager.ProductFeaturesImpl;
import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 手表配置的快速开关
 */

public class WatchQuickSwitchActivity extends BaseActivity {
    /**
     * The same list object is handed to the adapter, both in its constructor and in setDataSet, so
     * clearing and refilling it here changes what the adapter sees.
     */
    private List<WatchQuickSwitchItem> quickSwitchList = new ArrayList<>();
    /**
     * Each item is created once in initQuickSwitchList and reused. refreshList only updates its
     * status and decides whether it is shown, and the switch listeners read the status at click
     * time.
     */
    private WatchQuickSwitchItem strangeCallItem, noDisturbItem, reservePowerItem, autoAnswerItem, disAllowShutdownItem;
    private WatchQuickSwitchItem callPositionItem, powerSaveModeItem, accurateWalkNumModeItem, voLTEModeItem, dataLimitItem;

    private WatchQuickSwitchAdapter adapter;

    /**
     * A single dialog reference is shared by the get and set requests. showDialog is given the
     * previous instance and returns the one that closeDialog later dismisses.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_config_quick_switch_activity);

        setToolbarTitle(R.string.quick_switch);

        // This must run before refreshList, because refreshList calls methods on the item fields
        // it fills.
        initQuickSwitchList();

        RecyclerView rvQuickSwitch = (RecyclerView) findViewById(R.id.rv_watch_config_quick_switch);
        // The adapter is created only when the list view is found in the layout.
        if (rvQuickSwitch != null) {
            rvQuickSwitch.setLayoutManager(new LinearLayoutManager(this));
            rvQuickSwitch.setHasFixedSize(true);
            rvQuickSwitch.addItemDecoration(new RecyclerViewListDecoration(this, 1));
            adapter = new WatchQuickSwitchAdapter(quickSwitchList);
            rvQuickSwitch.setAdapter(adapter);
        }

        // Both subscriptions are stored under this.toString(), so the single remove in onDestroy
        // drops them together.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The event's integer payload is ignored; the list is always rebuilt from
                        // the model's current config.
                        refreshList();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        subscription = AppManager.getInstance().getWatchManagerModel()
                .getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshList();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // First shows whatever config the model already holds, then starts a fresh fetch from the
        // watch.
        refreshList();
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the subscriptions stops the refresh callbacks from reaching this activity after
        // it is destroyed.
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * 初始化快速切换列表
     */
    private void initQuickSwitchList() {
        //陌生来电
        strangeCallItem = new WatchQuickSwitchItem();
        strangeCallItem.setIconResId(R.drawable.quick_switch_strange_call);
        strangeCallItem.setTitleResId(R.string.strange_call);
        strangeCallItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type extra tells the detail screen which setting to show. Each row uses the
                // same code for its detail screen and for requestSetsWatch: 0 strange call, 1 no
                // disturb, 2 reserve power, 3 call position, 4 disallow shutdown, 5 auto answer, 6
                // power save, 8 accurate steps, 9 VoLTE.
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 0);
                startActivity(intentQuickSwitchDetail);
            }
        });
        strangeCallItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItemStatus returns the status set by the last refreshList, so the request
                // flips that value, not a freshly fetched one.
                requestSetsWatch(0, strangeCallItem.getItemStatus());
            }
        });

        //请勿打扰
        noDisturbItem = new WatchQuickSwitchItem();
        noDisturbItem.setIconResId(R.drawable.quick_switch_no_disturb);
        noDisturbItem.setTitleResId(R.string.no_disturb);
        noDisturbItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 1);
                startActivity(intentQuickSwitchDetail);
            }
        });
        noDisturbItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(1, noDisturbItem.getItemStatus());
            }
        });

        //预留电量
        reservePowerItem = new WatchQuickSwitchItem();
        reservePowerItem.setIconResId(R.drawable.quick_switch_reserve_power);
        reservePowerItem.setTitleResId(R.string.reserve_power);
        reservePowerItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 2);
                startActivity(intentQuickSwitchDetail);

            }
        });
        reservePowerItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(2, reservePowerItem.getItemStatus());
            }
        });

        //省电模式
        powerSaveModeItem = new WatchQuickSwitchItem();
        // Power save mode uses code 6 but is placed in the list before call position, which uses
        // code 3. List order follows the add order in refreshList, not the codes.
        powerSaveModeItem.setIconResId(R.drawable.quick_switch_power_save_mode);
        powerSaveModeItem.setTitleResId(R.string.power_save_mode);
        powerSaveModeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 6);
                startActivity(intentQuickSwitchDetail);
            }
        });
        powerSaveModeItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(6, powerSaveModeItem.getItemStatus());
            }
        });

        //通话定位
        callPositionItem = new WatchQuickSwitchItem();
        callPositionItem.setIconResId(R.drawable.quick_switch_call_position);
        callPositionItem.setTitleResId(R.string.call_position);
        callPositionItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 3);
                startActivity(intentQuickSwitchDetail);
            }
        });
        callPositionItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(3, callPositionItem.getItemStatus());
            }
        });

        //智能接听
        autoAnswerItem = new WatchQuickSwitchItem();
        autoAnswerItem.setIconResId(R.drawable.quick_switch_auto_answer);
        autoAnswerItem.setTitleResId(R.string.auto_answer);
        autoAnswerItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 5);
                startActivity(intentQuickSwitchDetail);
            }
        });
        autoAnswerItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(5, autoAnswerItem.getItemStatus());
            }
        });

        //禁止关机
        disAllowShutdownItem = new WatchQuickSwitchItem();
        disAllowShutdownItem.setIconResId(R.drawable.quick_switch_disallow_shutdown);
        disAllowShutdownItem.setTitleResId(R.string.disallow_shutdown);
        disAllowShutdownItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 4);
                startActivity(intentQuickSwitchDetail);
            }
        });
        disAllowShutdownItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(4, disAllowShutdownItem.getItemStatus());
            }
        });

        //精准计步
        accurateWalkNumModeItem = new WatchQuickSwitchItem();
        accurateWalkNumModeItem.setIconResId(R.drawable.quick_switch_accurate_walk_num);
        accurateWalkNumModeItem.setTitleResId(R.string.accurate_walk_num_mode);
        accurateWalkNumModeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 8);
                startActivity(intentQuickSwitchDetail);
            }
        });
        accurateWalkNumModeItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(8, accurateWalkNumModeItem.getItemStatus());
            }
        });

        //VoLTE模式
        voLTEModeItem = new WatchQuickSwitchItem();
        voLTEModeItem.setIconResId(R.drawable.quick_switch_volte);
        voLTEModeItem.setTitleResId(R.string.volte_mode);
        voLTEModeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentVoLTEMde = new Intent(WatchQuickSwitchActivity.this, WatchQuickSwitchDetailActivity.class);
                intentVoLTEMde.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 9);
                startActivity(intentVoLTEMde);
            }
        });
        voLTEModeItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(9, voLTEModeItem.getItemStatus());
            }
        });

        //数据流量控制
        dataLimitItem = new WatchQuickSwitchItem();
        dataLimitItem.setIconResId(R.drawable.quick_switch_data_control);
        dataLimitItem.setTitleResId(R.string.data_control);
        dataLimitItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this opens DataLimitActivity and passes no type extra.
                Intent intentDataControl = new Intent(WatchQuickSwitchActivity.this, DataLimitActivity.class);
                startActivity(intentDataControl);
            }
        });
        dataLimitItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data limit uses type 10 and also sends the current limit number as a string
                // extra, read from the model's config at click time.
                requestSetsWatch(10, dataLimitItem.getItemStatus(),String.valueOf(AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getDataLimitNumber()));
            }
        });
    }

    private void refreshList() {
        // The list is emptied first, so an item whose feature check fails drops out on this pass.
        // If no config is loaded, nothing is added.
        quickSwitchList.clear();
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {

            //陌生来电
            strangeCallItem.setItemStatus(watchConfigInfo.getStrangeCall());
            quickSwitchList.add(strangeCallItem);

            //请勿打扰
            if (AppManager.getInstance().getWatchSkinModel().isShowNoDisturb(this)) {
                noDisturbItem.setItemStatus(watchConfigInfo.getNoDisturb());
                quickSwitchList.add(noDisturbItem);
            }

            //预留电量
            if (AppManager.getInstance().getWatchSkinModel().isShowReservePower(this)) {
                reservePowerItem.setItemStatus(watchConfigInfo.getReservePower());
                quickSwitchList.add(reservePowerItem);
            }

            //省电模式
            if (AppManager.getInstance().getWatchSkinModel().isShowPowerSaveMode(this)) {
                powerSaveModeItem.setItemStatus(watchConfigInfo.getPowerSaveMode());
                quickSwitchList.add(powerSaveModeItem);
            }

            //通话定位
            callPositionItem.setItemStatus(watchConfigInfo.getCallPosition());
            quickSwitchList.add(callPositionItem);

            //智能接听
            autoAnswerItem.setItemStatus(watchConfigInfo.getAutoAnswer());
            quickSwitchList.add(autoAnswerItem);

            //禁止关机
            disAllowShutdownItem.setItemStatus(watchConfigInfo.getDisAllowShutdown());
            quickSwitchList.add(disAllowShutdownItem);

            //精准计步
            if (AppManager.getInstance().getWatchSkinModel().isShowAccurateStep(this)) {
                accurateWalkNumModeItem.setItemStatus(watchConfigInfo.getAccurateWalkNumMode());
                quickSwitchList.add(accurateWalkNumModeItem);
            }

            //VoLTE模式
            ProductModel productModel = ProductFeaturesImpl.getProductModel();
            if(productModel != null) {
                if(productModel.isVolte()) {
                    voLTEModeItem.setItemStatus(watchConfigInfo.getVoLTEMode());
                    quickSwitchList.add(voLTEModeItem);
                }
            }else if (AppManager.getInstance().getWatchSkinModel().isShowVoLTE(this)) {
                voLTEModeItem.setItemStatus(watchConfigInfo.getVoLTEMode());
                quickSwitchList.add(voLTEModeItem);
            }

            // 流量控制
            if(productModel != null){
                if(productModel.isDataControl()){
                    dataLimitItem.setItemStatus(watchConfigInfo.getDataLimitMode());
                    quickSwitchList.add(dataLimitItem);
                }
            }else if(AppManager.getInstance().getWatchSkinModel().isShowDataLimit(this)){
                dataLimitItem.setItemStatus(watchConfigInfo.getDataLimitMode());
                quickSwitchList.add(dataLimitItem);
            }
            // The adapter already holds this same list, so setDataSet changes nothing here.
            // notifyDataSetChanged rebinds every row so the new statuses and membership appear.
            adapter.setDataSet(quickSwitchList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求获取手表配置
     */
    private void requestGetSets() {
        // No request is sent when the current watch id is null or empty.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            final ResRequest rr = new ResRequest();
            // The listener runs on each state change. The Getting state shows the loading dialog,
            // and a finished request closes it. Any finish code other than 10000 shows the failure
            // dialog with that code.
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchActivity.this, loadingDialog);
                    } else if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
                }
            });
            // The model receives the request object and drives its state changes, which call the
            // listener above.
            AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        }
    }

    private void requestSetsWatch(int type, int statues) {
        // Every switch except data limit uses this overload, which passes a null extra.
        requestSetsWatch(type,statues,null);
    }
    /**
     * 请求修改手表配置
     *
     * @param type    配置项类型
     * @param statues 当前状态
     * @param extraData 附加信息
     */
    private void requestSetsWatch(int type, int statues, String extraData) {
        //根据当前状态选择即将改变的状态值
        int value;
        // The value sent is the opposite of the shown status. For example, status 0 sends 1, and
        // any non-zero status such as 1 or 2 sends 0.
        if (statues == 0) {
            value = 1;
        } else {
            value = 0;
        }
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Same dialog handling as requestGetSets, but a failure shows the set_fail
                // message.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.set_fail, rr.finishCode);
                    }
                }
            }
        });
        // The argument order is value, then type, then extra data.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, value, type,extraData);
    }
}
