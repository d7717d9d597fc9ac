/*
 * Builds the settings screen as a single RecyclerView list of SettingItem rows and keeps that list
 * in step with the current watch, the user's head image and unread messages. onCreate builds every
 * row and the adapter once. onCreateView attaches the adapter and subscribes to four model events,
 * and each event calls one of the refresh methods; onDestroyView drops those subscriptions.
 * refreshList decides which rows are present, so the narrower refresh methods first check that
 * their row is in the list before they update it at its position. Row clicks open other screens,
 * start camera-permission handling for binding a watch, or send a remote shutdown request whose
 * progress is shown in dialogs.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.Iflytek.UI.Setting.AppSetActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.User.UserInfoActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.ClassTimeActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.SetVolumeActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.SetWifiActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.TimingSwitchActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.WatchAlertModeActivity;
import com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus.WatchQuickSwitchActivity;
import com.obsalin.watch2.Iflytek.UI.WatchManager.AboutWatchActivity;
import com.obsalin.watch2.Iflytek.UI.WatchManager.CaptureActivity;
import com.obsalin.watch2.Iflytek.UI.WatchManager.WatchInfoActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;
import com.obsalin.watch2.Iflytek.productmanager.ProductFeaturesImpl;
import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds every possible row as a field and shows a subset of them. The rows are reused across
 * refreshes, so flags set on a row, such as the red dot on msgItem, are still there when the row
 * is added back to the list.
 */
public class SettingFragment extends BaseFragment
{
    /**
     * Created in initSettingList during onCreate, so it already exists when onCreateView sets it
     * on the RecyclerView.
     */
    private SettingAdapter adapter;
    /**
     * Kept in a field so that the show call on the Getting state and the close call on finish both
     * act on the same dialog; LoadingDialogUtil.showDialog receives the current value and returns
     * the one to keep.
     */
    private LoadingDialog loadingDialog;

    //设置项
    private SettingItem watchSettingHeader, appSettingHeader, watchFunctionHeader;
    /**
     * These row objects are built once and later found again with contains and indexOf, so the
     * refresh methods can update one row and notify only its position.
     */
    private SettingItem myInfoItem, addWatchItem, quickSwitchItem, wifiItem, classTimeItem, alertModeItem, volumeItem, timingSwitchItem, shutdownItem, aboutWatchItem, msgItem, watchInfoItem, appSettingItem, bindNewWatchItem;

    /**
     * Filled in place and never reassigned, so the list handed to SettingAdapter in
     * initSettingList is the same object that every later clear and add edits.
     */
    private List<SettingItem> settingList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The rows and the adapter are built here rather than in onCreateView, so the same adapter
        // and row objects survive when the view is destroyed and recreated.
        initSettingList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_setting_fragment, container, false);

        RecyclerView rvSetting = (RecyclerView) view.findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSetting.setAdapter(adapter);
        rvSetting.addItemDecoration(new RecyclerViewListDecoration(getActivity(), 1, false));

        // Switching to another watch can change which feature rows apply, so the whole list is
        // rebuilt.
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent().subscribe(new Action1<Integer>()
        {
            @Override
            public void call(Integer integer)
            {
                refreshList();
            }
        });
        // All four subscriptions are stored under the same key, this.toString(), so the single
        // remove call in onDestroyView releases all of them together.
        SubscriptionUtility.add(this.toString(), subscription);

        // A change to the bound-watch list can add or remove the current watch, which flips
        // refreshList between the no-watch layout and the full layout.
        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent().subscribe(new Action1<Integer>()
        {
            @Override
            public void call(Integer integer)
            {
                refreshList();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);

        // A new notification only turns the message dot on; the event carries an id, and it is not
        // used to count messages.
        subscription = AppManager.getInstance().getDataBase().newMsgNotificationEvent.subscribe(new Action1<Integer>()
        {
            @Override
            public void call(Integer id)
            {
                refreshUnreadMsg();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);

        // Only the head image of the account row depends on user info, so only that row is
        // refreshed.
        subscription = AppManager.getInstance().getUserModel().currentUserInfoChangedEvent.subscribe(new Action1<Integer>()
        {
            @Override
            public void call(Integer integer)
            {
                refreshUserHeadImage();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);

        // The initial refresh calls run after the subscriptions are set up, so the view starts
        // from the current state, and later changes arrive through the events.
        refreshUserHeadImage();

        refreshList();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Uses the same key as the add calls in onCreateView; without this removal, events would
        // keep calling the refresh methods after the view is gone.
        SubscriptionUtility.remove(this.toString());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //刷新列表和消息红点
        refreshList();
        // Recomputing the dot on resume picks up messages or bind requests read on other screens,
        // which the newMsgNotificationEvent handler never clears.
        refreshRedDot();
    }

    /**
     * Assumes at least one unread item when a notification event arrives: it sets the dot and
     * passes 1 to MainActivity without querying the count. The check for msgItem skips the update
     * when no watch is bound, because msgItem is only listed in the watch layout.
     */
    private void refreshUnreadMsg()
    {
        if(settingList.contains(msgItem))
        {
            msgItem.setRedDotVisible(true);
            adapter.notifyItemChanged(settingList.indexOf(msgItem));

            ((MainActivity) getActivity()).refreshMsgRedDot(1);
        }
    }

    private void refreshRedDot()
    {
        // Skipped entirely when msgItem is not listed, which is the case when no current watch
        // exists; MainActivity's badge is then left as it was.
        if(settingList.contains(msgItem))
        {
            boolean isHaveUnReadMsg = false;

            //检查消息中心
            int unreadMsgCount = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount();
            // Unread notifications take precedence, and bind requests are only checked when the
            // notification count is zero.
            if(unreadMsgCount > 0)
            {
                isHaveUnReadMsg = true;
            }
            else
            {
                //检查未读的绑定请求
                List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
                // A bind request counts as unread only if it is unhandled and its time is later
                // than the last-read time stored in preferences. For example, with nothing stored
                // the default 0L applies, so any unhandled request with a positive timestamp turns
                // the dot on. The loop stops at the first match.
                if(bindRequestInfoList != null && bindRequestInfoList.size() > 0)
                {
                    for(BindRequestInfo bindRequestInfo : bindRequestInfoList)
                    {
                        if(bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED)
                        {
                            long lastReadBindRequestTime = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_READ_BIND_REQUEST_TIME", 0L);
                            if(DateTimeUtils.getTimeStamp(bindRequestInfo.getTime(), BindRequestInfo.TIME_SDF) > lastReadBindRequestTime)
                            {
                                isHaveUnReadMsg = true;
                                break;
                            }
                        }
                    }
                }
            }

            // The dot is written in both directions, so a dot set earlier by refreshUnreadMsg is
            // cleared here once nothing is unread.
            msgItem.setRedDotVisible(isHaveUnReadMsg);
            adapter.notifyItemChanged(settingList.indexOf(msgItem));

            // MainActivity receives the notification count when there is one, 1 when only a bind
            // request is unread, and 0 otherwise. For example, 3 unread notifications pass 3, and
            // no notifications with one newer unhandled request pass 1.
            if(isHaveUnReadMsg)
            {
                ((MainActivity) getActivity()).refreshMsgRedDot(unreadMsgCount > 0 ? unreadMsgCount : 1);
            }
            else
            {
                ((MainActivity) getActivity()).refreshMsgRedDot(0);
            }
        }
    }

    /**
     * Creates every row with its title, icon or view type and click action. It then fills the list
     * with the same five rows that refreshList uses when no watch is bound, so the screen is valid
     * before the first refresh.
     */
    private void initSettingList()
    {
        appSettingHeader = new SettingItem();
        // Headers use view type 0, the account and watch-info rows use 1, and the two button rows
        // use 3; the other rows keep whatever default SettingItem has.
        appSettingHeader.setViewType(0);
        appSettingHeader.setTitle(getString(R.string.app_setting));

        myInfoItem = new SettingItem();
        myInfoItem.setViewType(1);
        myInfoItem.setTitle(getString(R.string.my_account));
        // Set from the current user's head image at build time; refreshUserHeadImage replaces it
        // when user info changes.
        myInfoItem.setIconUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
        myInfoItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intentUserInfo);
            }
        });

        appSettingItem = new SettingItem();
        appSettingItem.setIconResId(R.drawable.setting_setting);
        appSettingItem.setTitle(getString(R.string.apps_setting));
        appSettingItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentAppSet = new Intent(getActivity(), AppSetActivity.class);
                startActivity(intentAppSet);
            }
        });

        watchSettingHeader = new SettingItem();
        watchSettingHeader.setViewType(0);
        watchSettingHeader.setTitle(getString(R.string.watch_setting));

        addWatchItem = new SettingItem();
        addWatchItem.setIconResId(R.drawable.add);
        addWatchItem.setTitle(getString(R.string.please_bind_watch));
        // Shares bindNewWatch with bindNewWatchItem, so the add row in the no-watch layout and the
        // button in the watch layout go through the same permission flow.
        addWatchItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bindNewWatch();
            }
        });

        watchInfoItem = new SettingItem();
        watchInfoItem.setViewType(1);
        watchInfoItem.setTitle(getString(R.string.watch_info));
        watchInfoItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is ignored when there is no current watch, so WatchInfoActivity is
                // only opened while a watch is selected.
                if(AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null)
                {
                    Intent intentWatchInfo = new Intent(getActivity(), WatchInfoActivity.class);
                    startActivity(intentWatchInfo);
                }
            }
        });

        aboutWatchItem = new SettingItem();
        aboutWatchItem.setIconResId(R.drawable.about_watch);
        aboutWatchItem.setTitle(getString(R.string.about_watch));
        aboutWatchItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentAboutWatch = new Intent(getActivity(), AboutWatchActivity.class);
                startActivity(intentAboutWatch);
            }
        });

        watchFunctionHeader = new SettingItem();
        watchFunctionHeader.setViewType(0);
        watchFunctionHeader.setTitle(getString(R.string.watch_function_setting));

        quickSwitchItem = new SettingItem();
        quickSwitchItem.setIconResId(R.drawable.setting_switch);
        quickSwitchItem.setTitle(getString(R.string.quick_switch));
        quickSwitchItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentQuickSwitch = new Intent(getActivity(), WatchQuickSwitchActivity.class);
                startActivity(intentQuickSwitch);
            }
        });

        wifiItem = new SettingItem();
        wifiItem.setIconResId(R.drawable.setting_wifi);
        wifiItem.setTitle(getString(R.string.wifi_setting));
        wifiItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentSetWifi = new Intent(getActivity(), SetWifiActivity.class);
                startActivity(intentSetWifi);
            }
        });

        msgItem = new SettingItem();
        msgItem.setIconResId(R.drawable.setting_notification);
        msgItem.setTitle(getString(R.string.message_notification));
        msgItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentMsgNotification = new Intent(getActivity(), MsgNotificationActivity.class);
                startActivity(intentMsgNotification);
            }
        });

        classTimeItem = new SettingItem();
        classTimeItem.setIconResId(R.drawable.setting_lesson_time);
        classTimeItem.setTitle(getString(R.string.class_time));
        classTimeItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentClassTime = new Intent(getActivity(), ClassTimeActivity.class);
                startActivity(intentClassTime);
            }
        });

        alertModeItem = new SettingItem();
        alertModeItem.setIconResId(R.drawable.setting_scene);
        alertModeItem.setTitle(getString(R.string.scene_mode));
        alertModeItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentSetAlertMode = new Intent(getActivity(), WatchAlertModeActivity.class);
                startActivity(intentSetAlertMode);
            }
        });

        volumeItem = new SettingItem();
        volumeItem.setIconResId(R.drawable.setting_volume);
        volumeItem.setTitle(getString(R.string.watch_volume));
        volumeItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentSetVolume = new Intent(getActivity(), SetVolumeActivity.class);
                startActivity(intentSetVolume);
            }
        });

        timingSwitchItem = new SettingItem();
        timingSwitchItem.setIconResId(R.drawable.setting_timer);
        timingSwitchItem.setTitle(getString(R.string.power_timer));
        timingSwitchItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentTimingSwitch = new Intent(getActivity(), TimingSwitchActivity.class);
                startActivity(intentTimingSwitch);
            }
        });

        shutdownItem = new SettingItem();
        shutdownItem.setViewType(3);
        shutdownItem.setTitle(getString(R.string.force_watch_power_off));
        shutdownItem.setBtnBackgroundResId(R.drawable.button_background_yellow_round);
        // The request is sent only from the confirm button; cancelling just dismisses the dialog.
        shutdownItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new ConfirmDialog.Builder(getActivity())
                        .setTitle(R.string.hint)
                        .setMessage(R.string.confirm_remote_shut_down)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                //发请求
                                requestRemotesShutdown();
                            }
                        })
                        .show();
            }
        });

        bindNewWatchItem = new SettingItem();
        bindNewWatchItem.setViewType(3);
        bindNewWatchItem.setTitle(getString(R.string.bind_new_watch));
        bindNewWatchItem.setBtnBackgroundResId(R.drawable.button_background_blue_round);
        bindNewWatchItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bindNewWatch();
            }
        });

        // Cleared first so the starting contents are exactly these five rows; refreshList uses the
        // same five rows for the no-watch case.
        settingList.clear();
        settingList.add(appSettingHeader);
        settingList.add(myInfoItem);
        settingList.add(appSettingItem);
        settingList.add(watchSettingHeader);
        settingList.add(addWatchItem);

        adapter = new SettingAdapter(getActivity(), settingList);
    }

    private void refreshUserHeadImage()
    {
        // myInfoItem is listed in both layouts of refreshList, so this update runs whenever the
        // list has been built.
        if(settingList.contains(myInfoItem))
        {
            myInfoItem.setIconUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
            adapter.notifyItemChanged(settingList.indexOf(myInfoItem));
        }
    }

    //根据当前是否有手表，刷新List
    private void refreshList()
    {
        // The current watch decides the layout. With no watch the list has 5 rows. With a watch it
        // has 8 fixed rows, the message row, up to five optional feature rows and two button rows,
        // which gives 11 to 16 rows.
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();

        settingList.clear();
        if(watchInfo == null)//没有任何手表
        {
            settingList.add(appSettingHeader);
            settingList.add(myInfoItem);
            settingList.add(appSettingItem);
            settingList.add(watchSettingHeader);
            settingList.add(addWatchItem);
        }
        else
        {
            String productType = watchInfo.getProductType();
            // Looks up the product model for the watch's product type. Each optional row below
            // uses it when it is non-null, and otherwise falls back to the watch skin model's
            // setting.
            ProductModel productModel = ProductFeaturesImpl.getProductModel("yusun", productType);

            settingList.add(appSettingHeader);
            settingList.add(myInfoItem);
            settingList.add(appSettingItem);
            settingList.add(watchSettingHeader);
            // The watch row's icon is refreshed from the watch's head image each time the list is
            // rebuilt, so switching watches updates it here.
            watchInfoItem.setIconUrl(watchInfo.getHeadImageUrl());
            settingList.add(watchInfoItem);
            settingList.add(aboutWatchItem);
            settingList.add(watchFunctionHeader);
            settingList.add(quickSwitchItem);

            // A non-null product model decides alone: if isWifi returns false, the wifi row is
            // left out even when the skin model would show it. The four checks that follow use the
            // same precedence.
            if(productModel != null)
            {
                if(productModel.isWifi())
                {
                    settingList.add(wifiItem);
                }
            }
            else
            {
                if(AppManager.getInstance().getWatchSkinModel().isShowWifiSetting(getActivity()))
                {
                    settingList.add(wifiItem);
                }
            }

            // The message row is always present when a watch exists. This is the row whose
            // presence refreshUnreadMsg and refreshRedDot check for.
            settingList.add(msgItem);

            if(productModel != null)
            {
                if(productModel.isClassTime())
                {
                    settingList.add(classTimeItem);
                }
            }
            else
            {
                if(AppManager.getInstance().getWatchSkinModel().isShowClassTime(getActivity()))
                {
                    settingList.add(classTimeItem);
                }
            }

            if(productModel != null)
            {
                if(productModel.isAlertMode())
                {
                    settingList.add(alertModeItem);
                }
            }
            else
            {
                if(AppManager.getInstance().getWatchSkinModel().isShowAlertMode(getActivity()))
                {
                    settingList.add(alertModeItem);
                }
            }

            if(productModel != null)
            {
                if(productModel.isWatchVolume())
                {
                    settingList.add(volumeItem);
                }
            }
            else
            {
                if(AppManager.getInstance().getWatchSkinModel().isShowWatchVolume(getActivity()))
                {
                    settingList.add(volumeItem);
                }
            }

            if(productModel != null)
            {
                if(productModel.isTimeSwitching())
                {
                    settingList.add(timingSwitchItem);
                }
            }
            else
            {
                if(AppManager.getInstance().getWatchSkinModel().isShowTimeSwitching(getActivity()))
                {
                    settingList.add(timingSwitchItem);
                }
            }

            // The two button rows always close the list, after whichever optional rows were added.
            settingList.add(shutdownItem);
            settingList.add(bindNewWatchItem);
        }

        // Rows can be added or removed anywhere, so the whole list is redrawn rather than single
        // positions.
        adapter.notifyDataSetChanged();
    }

    //绑定新设备
    private void bindNewWatch()
    {
        //调用相机获取二维码信息
        if(Build.VERSION.SDK_INT >= 23)
        {
            //申请权限
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                //有权限，跳入CaptureActivity进行扫描二维码添加设备
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
            else
            {//没权限
                // should we show an explanation?
                if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))
                {//之前拒绝过，给出说明后申请权限
                    new ConfirmDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(R.string.tour_permission_hint)
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ((MainActivity) getActivity()).requestCameraPermission();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    // No explanation needed, we can request the permission.
                    ((MainActivity) getActivity()).requestCameraPermission();
                }
            }
        }
        else
        {
            //版本<23直接调用
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }
    }

    //远程关机
    private void requestRemotesShutdown()
    {
        // The listener must be attached before the request is passed to the model, so that the
        // Getting state and the finished state reach it.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                // Getting shows or reuses the loading dialog. The finished state closes it and
                // then shows either a result dialog or an error dialog.
                if(rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(getActivity(), loadingDialog);
                }
                else if(rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Only finish code 10000 is shown as a successful shutdown; any other code is
                    // passed with the failure text to RequestDialogUtil.
                    if(rr.finishCode == 10000)
                    {
                        new ConfirmDialog.Builder(getActivity())
                                .setTitle(R.string.hint)
                                .setMessage(R.string.remote_shutdown_success)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        RequestDialogUtil.show(getActivity(), R.string.remote_shutdown_fail, rr.finishCode);
                    }
                }
            }
        });
        // Hands the prepared request to the watch config model, which sends it and changes its
        // state; the listener above reacts to those changes.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResRemotesShutdown(rr);
    }
}
