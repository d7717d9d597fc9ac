/*
 * Shows the watch's electronic fences in a list, lets the user open an existing fence or create a
 * new one in ElectronicFenceSetActivity, and turns a single fence on or off from its row switch.
 * The list comes from the map model held by AppManager: requestGetFenceList asks the model to
 * fetch it, and refreshElectronicFence copies the model's current list into the field and the
 * adapter. A subscription to the model's fence-list change event reloads the list and then sends
 * the watch a quick-switch setting that says whether any fence is enabled. The subscription is
 * registered under this activity's toString() key and removed in onDestroy.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 功能： 电子围栏列表界面
 */

public class ElectronicFenceActivity extends BaseActivity
{
    /**
     * Setting type passed to requestSetsWatch when the change event reports the overall fence
     * on/off state to the watch.
     */
    public static final int QUICK_SWITCH_FENCE = 15;//快速开关围栏的参数
    /**
     * Null until the first refreshElectronicFence call; afterwards it is the same list object the
     * adapter shows, so click positions index both alike.
     */
    private List<ElectronicFenceInfo> electronicFenceInfoList;//围栏集合
    private ElectronicFenceAdapter electronicFenceAdapter;//围栏适配器
    /**
     * Shared by both request listeners: each passes the current dialog to
     * LoadingDialogUtil.showDialog and stores whatever it returns, then closes that one when the
     * request finishes.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_activity);
        setToolbarTitle(R.string.electronic_fence);

        //围栏列表的加载
        RecyclerView rvElectronicFence = findViewById(R.id.rv_electronic_fence);
        if (rvElectronicFence != null)
        {
            rvElectronicFence.setLayoutManager(new LinearLayoutManager(this));
            rvElectronicFence.setHasFixedSize(true);
            rvElectronicFence.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            // The list field is still null here, so the adapter reports zero items until
            // refreshElectronicFence hands it the model's list. Both listeners must be set before
            // setAdapter, because the adapter's ViewHolder reads them only when it is constructed.
            electronicFenceAdapter = new ElectronicFenceAdapter(this, electronicFenceInfoList, R.layout.electronic_fence_item);
            //围栏点击的进入
            electronicFenceAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int adapterPosition)
                {
                    Intent intent = new Intent(ElectronicFenceActivity.this, ElectronicFenceSetActivity.class);
                    intent.putExtra("INTENT_KEY_ELECTRONICFENCE_ID",
                            electronicFenceInfoList.get(adapterPosition).getId());
                    startActivity(intent);
                }
            });
            //单个围栏的启用开关
            electronicFenceAdapter.setOnSwitchClickListener(new RecyclerViewOnImageViewClickListener()
            {
                @Override
                public void onImageViewClick(View v, int adapterPosition)
                {
                    ElectronicFenceInfo electronicFenceInfo = electronicFenceAdapter.getItem(adapterPosition);
                    // Flips the enable flag on the item object in place, 1 to 0 and any other
                    // value to 1, before saving it. The switch image changes only when the row is
                    // bound again.
                    if (electronicFenceInfo.getEnable() == 1)
                    {
                        electronicFenceInfo.setEnable(0);
                    }
                    else
                    {
                        electronicFenceInfo.setEnable(1);
                    }

                    requestSaveFence(electronicFenceInfo);//单围栏的是否停用
                }
            });

            rvElectronicFence.setAdapter(electronicFenceAdapter);
        }

        // On each change event the list is reloaded first, so the enabled check below reads the
        // new data.
        Subscription subscription = AppManager.getInstance().getMapModel().electronicFenceInfoListChangeEvent
                .subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer integer) {
                                   refreshElectronicFence();//快速开关围栏：获取围栏列表
                                   //判断全部围栏是否被关闭
                                   if (electronicFenceInfoList != null && electronicFenceInfoList.size() > 0) {
                                       boolean isOpened = false;
                                       for (int i = 0; i < electronicFenceInfoList.size(); i++) {
                                           if (electronicFenceInfoList.get(i).getEnable() == 1) {
                                               isOpened = true;
                                               break;
                                           }
                                       }
                                       if (isOpened) {
                                           requestSetsWatch(QUICK_SWITCH_FENCE, 0);
                                       } else {
                                           requestSetsWatch(QUICK_SWITCH_FENCE, 1);
                                       }
                                   } else {
                                       requestSetsWatch(QUICK_SWITCH_FENCE, 1);
                                   }
                               }});
        // Keyed by toString() so onDestroy can remove the same entry.
        SubscriptionUtility.add(toString(), subscription);

        // Starts the fetch through the model, then at once shows whatever list the model already
        // holds. Later updates arrive through the change event above.
        requestGetFenceList();//获取电子围栏列表
        refreshElectronicFence();

        // Battery notice about automatic watch positioning. It is built and shown on every
        // onCreate, including when the activity is recreated.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("温馨提醒")
                .setMessage("使用电子围栏功能手表将会自动定位，耗电量会增加！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();

    }

    @Override
    protected void onDestroy()
    {
        // Removes the entry added under the same toString() key in onCreate before the activity is
        // torn down.
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    //新建围栏，最多5个
    public void onClickAddElectronicFence(View view)
    {
        // The limit is five fences. A null list, meaning no refresh has happened yet, skips the
        // check and allows a new fence.
        if (electronicFenceInfoList != null && electronicFenceInfoList.size() >= 5)
        {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您最多可以新建5个围栏!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
        else
        {
            Intent intent = new Intent(this, ElectronicFenceSetActivity.class);
            intent.putExtra("INTENT_KEY_ELECTRONICFENCE_ID", "-1");//-1为新建围栏
            startActivity(intent);
        }
    }

    //get围栏列表
    private void refreshElectronicFence()
    {
        // The field and the adapter end up pointing at the same list returned by the model.
        // notifyDataSetChanged then rebinds every row.
        electronicFenceInfoList = AppManager.getInstance().getMapModel().getElectronicFenceInfoList();
        electronicFenceAdapter.setDataSet(electronicFenceInfoList);
        electronicFenceAdapter.notifyDataSetChanged();
    }

    //请求获取围栏列表
    private void requestGetFenceList()
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                // The Getting state shows the loading dialog and any finished state closes it. A
                // finish code other than 10000 is passed to RequestDialogUtil, which shows it
                // under the hint title.
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000)
                    {
                        RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getMapModel().requestResGetFences(rr);//开始请求
    }

    //快速开关
    private void requestSaveFence(ElectronicFenceInfo electronicFenceInfo)
    {
        // Same dialog handling as requestGetFenceList. The model receives the fence object whose
        // enable flag the caller has already flipped.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000)
                    {
                        RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getMapModel().requestResSaveFence(rr, electronicFenceInfo);
    }


    //设置手表的端参数
    private void requestSetsWatch(int type, int statues)
    {
        // Sends the setting with no extra data.
        requestSetsWatch(type, statues, null);
    }

    /**
     * Inverts statues into the value sent to the watch: 0 becomes 1 and any other number becomes
     * 0, so the change-event handler passes 0 when at least one fence is on.
     */
    private void requestSetsWatch(int type, int statues, final String extraData)
    {
        int value;
        if (statues == 0)
        {
            value = 1;
        }
        else
        {
            value = 0;
        }
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                }
                else if (rr.isFinished())
                {
                    if (rr.finishCode == 10000)
                    {
                    }
                    else
                    {
                    }
                }
            }
        });
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, value, type, extraData);
    }
}
