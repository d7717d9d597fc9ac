/*
 * Shows four alert modes in a single-select list and sends the chosen one to the watch. The row
 * order (ring, shake, ring and shake, mute) differs from the mode codes 1 to 4 noted on alertMode,
 * so switchAlertModeToPosition maps a code to a row and the confirm handler maps a row back to a
 * code. onCreate builds the list, preselects the default mode, subscribes refreshUI to config
 * changes, redraws from the cached config, and fetches settings only when a current watch id
 * exists. Confirm sends requestSetAlertMode and finishes the page on finish code 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectSingleAdapter;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 手表情景模式
 */
public class WatchAlertModeActivity extends BaseActivity
{
    private LoadingDialog loadingDialog;

    /**
     * Filled by init; its order fixes the row-to-code mapping used in both directions.
     */
    List<String> alertModeList;

    /**
     * Created only when the list view exists, but refreshUI and the confirm handler use it without
     * a check.
     */
    private SelectSingleAdapter singleAdapter;

    // 1:静音 2:震动 3:响铃 4:响铃和震动
    private int alertMode = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_alert_mode_activity);
        setToolbarTitle(R.string.scene_mode);

        // Must run before the adapter is created, since the adapter receives alertModeList.
        init();

        // 确认按钮
        ImageView ivConfirm = (ImageView) this.findViewById(R.id.iv_toolbar_next_step);
        if (ivConfirm != null)
        {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Rows map to codes as 0 to 3 (ring), 1 to 2 (shake), 2 to 4 (ring and shake),
                    // and 3 to 1 (mute). Any other index leaves alertMode at its last value.
                    int index = singleAdapter.getSelectPosition();

                    switch (index)
                    {
                        case 0:
                            alertMode = 3;
                            break;
                        case 1:
                            alertMode = 2;
                            break;
                        case 2:
                            alertMode = 4;
                            break;
                        case 3:
                            alertMode = 1;
                            break;
                    }

                    // Sends the mode now held in alertMode; the page closes only if the request
                    // succeeds.
                    requestSetAlertMode();
                }
            });
        }

        RecyclerView rvAlertMode = (RecyclerView) this.findViewById(R.id.rv_alertmode);
        if (rvAlertMode!=null)
        {
            // 因为每个Item的大小是固定的，所以为了提高效率，设置为true
            rvAlertMode.setHasFixedSize(true);

            // 设置布局管理器
            rvAlertMode.setLayoutManager(new LinearLayoutManager(this));

            // Fixed size, a divider decoration and a custom item animator are set before the
            // adapter is attached.
            rvAlertMode.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));

            // 设置item触发动画
            rvAlertMode.setItemAnimator(new RecyclerViewItemAnimator());

            // 设置adapter
            singleAdapter = new SelectSingleAdapter(this, alertModeList,switchAlertModeToPosition(alertMode));
            // The initial selection comes from the default code 4, which is row 2, until refreshUI
            // loads the watch's real mode.
            rvAlertMode.setAdapter(singleAdapter);
        }

        // 手表配置改变事件
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUI();
                    }
                });
        // Keyed by this activity's toString() so onDestroy removes exactly this subscription.
        SubscriptionUtility.add(this.toString(), subscription);

        // Called after the adapter exists, because refreshUI updates the adapter's selection.
        refreshUI();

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
     * Row order is ring, shake, ring and shake, then mute; both mapping switches depend on it.
     */
    private void init()
    {
        alertModeList = new ArrayList<>();
        alertModeList.add(getString(R.string.alert_mode_ring));
        alertModeList.add(getString(R.string.alert_mode_shake));
        alertModeList.add(getString(R.string.alert_mode_ring_and_shake));
        alertModeList.add(getString(R.string.alert_mode_mute));
    }

    /**
     * Example: code 2 gives row 1, and code 1 gives row 3. Code 3 and any unknown code fall
     * through to the initial 0, which is the ring row.
     */
    private int switchAlertModeToPosition(int alertMode)
    {
        int position = 0;

        switch (alertMode)
        {
            case 1:
                position = 3;
                break;
            case 2:
                position = 1;
                break;
            case 4:
                position = 2;
                break;
        }

        return position;
    }

    /**
     * Without a loaded config, the current selection and alertMode are left as they are.
     */
    private void refreshUI()
    {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null)
        {
            // Overwrites any pending choice, so a config change while the page is open resets the
            // selection to the watch's value.
            alertMode = watchConfigInfo.getAlertMode();

            singleAdapter.setSelectPosition(switchAlertModeToPosition(alertMode));
            singleAdapter.notifyDataSetChanged();
        }
    }

    // 请求获得各项设置
    private void requestGetSets()
    {

        // Without a current watch id (null or empty), no fetch is made and the page shows the
        // cached or default mode.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId()))
        {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener()
            {
                @Override
                public void onRequestStateChange()
                {

                    if (rr.state == OurRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchAlertModeActivity.this, loadingDialog);
                    }
                    else if (rr.isFinished())
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        // 在请求发生错误时,提示错误原因
                        if (rr.finishCode != 10000)
                        {
                            // Any finish code other than 10000 is reported with the get-settings
                            // failure text.
                            RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
                }
            });

            AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        }
    }

    // 请求设置提醒方式
    private void requestSetAlertMode()
    {

        // The listener is attached before the request starts, so the Getting state opens the
        // loading dialog.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {

                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchAlertModeActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 成功时关闭页面,在请求发生错误时,提示错误原因
                    if (rr.finishCode == 10000)
                    {
                        // Success closes the page; on failure it stays open with the current
                        // selection for another try.
                        finish();
                    }
                    else
                    {
                        RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.set_alert_mode_fail, rr.finishCode);
                    }
                }
            }
        });

        // Sends the numeric code (1 to 4), not the list row.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetAlertMode(rr,alertMode);
    }
}
