/*
 * Runs the app's main screen: a tab strip over a pager of four fixed fragments (home, location,
 * learning, settings), plus a title bar that shows the current watch's name, avatar and battery
 * icon. onCreate works out the current watch's product model before initView, because initTab
 * reads it to decide whether the learning tab is shown; getRealPosition then maps shown tab
 * positions to pager pages. Three model event streams trigger refreshes of the title, tabs and
 * battery, and their subscriptions are stored under this activity's toString() key until onDestroy
 * removes them. Camera and call-phone permission requests finish in onRequestPermissionsResult,
 * which opens the capture screen or places the call.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Chat.ChatActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.CustomViewPager;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Event.UpdateHomeUnReadNotiMsg;
import com.obsalin.watch2.Iflytek.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.WatchManager.CaptureActivity;
import com.obsalin.watch2.Iflytek.UI.WatchManager.WatchInfoActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PermissionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;
import com.obsalin.watch2.Iflytek.productmanager.ProductFeaturesImpl;
import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity {
    /**
     * Request codes that onRequestPermissionsResult uses to tell the call-phone and camera results
     * apart.
     */
    private final static int PERMISSION_CODE_CALL_PHONE = 205;
    private final static int PERMISSION_CODE_CAMERA = 206;
    /**
     * Battery icons indexed by the watch's electricity level; refreshTitle and
     * refreshCurrentWatchBattery cap any level of 5 or more at index 4.
     */
    protected static final int[] ARRAY_ELECTRICITY = {R.drawable.electricity_0, R.drawable.electricity_1,
            R.drawable.electricity_2, R.drawable.electricity_3, R.drawable.electricity_4};
    /**
     * Set after the first watch-list event, whether or not a prompt was shown, so the
     * missing-phone-number check runs once per activity instance.
     */
    private boolean hasCheckedWatchPhone = false;
    /**
     * Holds the number passed to requestCallPhonePermission until the permission result arrives
     * and the call can be placed.
     */
    private String callNumber;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private TextView tvTitle;
    private RoundImageView rivHeadimg;
    private ImageView ivBattery;
    private TitlePopMenu deviceListPopMenu;
    private RelativeLayout rlCurrentDevice;
    private TitleAdapter.OnWatchClickListener onWatchClickListener;

    private MyFragmentAdapter mPagerAdapter;

    /**
     * Assigned only in onCreate; refreshMain uses its own local copy, so later watch switches
     * leave this field unchanged.
     */
    String productType;

    /**
     * Decides whether the learning tab exists; null is treated the same as a product that supports
     * learning.
     */
    ProductModel productModel = null;

    private int showCount = 4;// 显示的Tab个数，支持学习时是4个，否则是3个

    /**
     * Shown tab positions, not pager pages. STUDY_INDEX is -1 when the learning tab is hidden, and
     * getRealPosition turns these positions into adapter pages.
     */
    private int HOME_INDEX = 0;
    private int LOCATION_INDEX = 1;
    private int STUDY_INDEX = 2;
    private int SETTINGS_INDEX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is built and its result is ignored, so a notification tap opens
        // the target screen while this activity still builds itself underneath.
        handleIntent();
        setContentView(R.layout.main_activity);

        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (watchInfo != null) {
            productType = watchInfo.getProductType();
        }
        // Must be resolved before initView, because initTab reads productModel to pick three or
        // four tabs.
        productModel = ProductFeaturesImpl.getProductModel("yusun", productType);


        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only passes the intent to the superclass; handleIntent runs only from onCreate, so
        // notification extras that arrive here are not routed.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the lookup if onCreate got no model, using the productType saved then.
        if (productModel == null) {
            productModel = ProductFeaturesImpl.getProductModel("yusun", productType);
        }
        refreshTitle();
        // The watch-list refresh timer starts on every resume and is stopped in onStop, so it only
        // polls while the screen is shown.
        WatchManagerHelper.getInstance().startRefreshWatchListTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WatchManagerHelper.getInstance().stopRefreshWatchListTimer();
    }

    @Override
    protected void onDestroy() {
        // Drops every subscription initView registered under this same key, so the model streams
        // stop calling into a destroyed activity.
        SubscriptionUtility.remove(MainActivity.this.toString());
        super.onDestroy();
    }

    /**
     * 处理前台推送来的Intent
     */
    private boolean handleIntent() {
        boolean isHandled = false;
        // A "notify" type opens the notification list; a "msg" type opens the chat for the group
        // id in the extras, and nothing is opened if that id is missing.
        String intentKey = getIntent().getStringExtra("INTENT_KEY_NOTIFICATION_TYPE");
        if (intentKey != null) {
            switch (intentKey) {
                case "INTENT_VALUE_NOTIFICATION_NOTIFY"://通知
                    Intent intentNotify = new Intent(MainActivity.this, MsgNotificationActivity.class);
                    startActivity(intentNotify);
                    isHandled = true;
                    break;
                case "INTENT_VALUE_NOTIFICATION_MSG"://消息
                    String groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
                    if (groupId != null) {
                        Intent intentMsg = new Intent(MainActivity.this, ChatActivity.class);
                        intentMsg.putExtra("INTENT_KEY_GROUP_ID", groupId);
                        startActivity(intentMsg);
                        isHandled = true;
                    }
                    break;
            }
        }
        return isHandled;
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_main_activity);
        viewPager = (CustomViewPager) findViewById(R.id.vp_main);
        rivHeadimg = (RoundImageView) findViewById(R.id.riv_headimg);
        tvTitle = (TextView) findViewById(R.id.tv_main_title);
        rlCurrentDevice = (RelativeLayout) findViewById(R.id.rl_current_device);
        ivBattery = (ImageView) findViewById(R.id.iv_battery);

        rivHeadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar does two jobs: with no current watch it starts the QR binding flow,
                // otherwise it opens the watch details.
                final WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                if (currentWatchInfo == null) {//没绑定手表，进行绑定
                    // Runtime permissions apply from API 23; on older versions the camera is
                    // granted at install, so the capture screen opens directly.
                    if (Build.VERSION.SDK_INT >= 23){
                        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            Intent intentBind = new Intent(MainActivity.this, CaptureActivity.class);
                            startActivity(intentBind);
                        }else if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                Manifest.permission.CAMERA)) {
                            // When the user has denied the camera before, a hint dialog is shown
                            // first and the permission is only requested again after "got it" is
                            // pressed.
                            new ConfirmDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.tour_permission_hint)
                                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCameraPermission();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else{
                            requestCameraPermission();
                        }
                    }else {
                        Intent intentBind = new Intent(MainActivity.this, CaptureActivity.class);
                        startActivity(intentBind);
                    }
                } else {//绑定手表，进入手表信息页
                    Intent intentWatchInfo = new Intent(MainActivity.this, WatchInfoActivity.class);
                    startActivity(intentWatchInfo);
                }
            }
        });

        // Fires when the watch list changes: it updates tab visibility and the title, and on the
        // first event only it offers to update the current watch's phone number if that number is
        // empty.
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshViewPager();
                        refreshTitle();
                        if (!hasCheckedWatchPhone) {//获取手表列表后，检查是否有没有更新手机号的手表，提示更新手机号
                            WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                            if (currentWatchInfo != null && TextUtils.isEmpty(currentWatchInfo.getWatchPhoneNum())) {
                                showUpdateWatchPhoneHint(currentWatchInfo.getId());
                            }
                            hasCheckedWatchPhone = true;
                        }
                    }
                });
        SubscriptionUtility.add(MainActivity.this.toString(), subscription);

        // A switch of current watch can change the product type, so tabs are rebuilt through
        // refreshMain before the title and the watch settings request are refreshed.
        subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshMain();
                        refreshTitle();
                        requestGetSets();
                    }
                });
        SubscriptionUtility.add(MainActivity.this.toString(), subscription);

        // Status updates only touch the battery icon, not the rest of the title.
        subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshCurrentWatchBattery();
                    }
                });
        SubscriptionUtility.add(MainActivity.this.toString(), subscription);

        deviceListPopMenu = TitlePopMenu.newInstance();

        // Tabs are built first so that refreshViewPager can hide the tab strip when there are no
        // watches.
        initTab();
        refreshTitle();
        refreshViewPager();
        requestGetSets();
    }

    /**
     * Called from initView and again from refreshMain after removeAllTabs. The adapter and its
     * four fragments are created only once, so rebuilding changes only the tabs and their index
     * mapping.
     */
    private void initTab() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager());
            // Swiping is disabled, so pages change only through tab taps or code.
            viewPager.setScrollEnabled(false);
            viewPager.setAdapter(mPagerAdapter);
            // With a limit equal to the page count (4), every fragment stays alive while the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        }
        // 固定位置
        HOME_INDEX = 0;
        LOCATION_INDEX = 1;
        if (productModel == null || productModel.isStudy()) {
            STUDY_INDEX = 2;
            SETTINGS_INDEX = 3;
            showCount = 4;
        } else {
            STUDY_INDEX = -1;
            SETTINGS_INDEX = 2;
            showCount = 3;
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions and pages differ when the learning tab is hidden: with three tabs,
                // tab 2 maps to page 3 (settings), skipping the learning page.
                viewPager.setCurrentItem(mPagerAdapter.getRealPosition(tab.getPosition()), false);//当前项
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Example without learning: showCount 3 gives tab positions 0, 1 and 2 with pages 0, 1 and
        // 3, so each tab takes its icon and title from the matching page.
        for (int reallIndex = 0, len = showCount; reallIndex < len; reallIndex++) { //按显示个数添加Tab，不支持学习时跳过学习页

            int showPageIndex = mPagerAdapter.getRealPosition(reallIndex);
            TabLayout.Tab itemTab = tabLayout.newTab();
            itemTab.setCustomView(R.layout.tab_item_home_custom_view);
            ImageView imgIcon = (ImageView) itemTab.getCustomView().findViewById(R.id.icon_view);
            TextView tvTitle = (TextView) itemTab.getCustomView().findViewById(R.id.title_view);
            imgIcon.setImageResource(mPagerAdapter.getIconResId(showPageIndex)); // resId Menu项Icon文件
            tvTitle.setText(mPagerAdapter.getPageTitle(showPageIndex)); //标题
            tabLayout.addTab(itemTab);
        }

        viewPager.setCurrentItem(HOME_INDEX);
        // Keeps the selected tab in step when the pager's page is changed from code.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    public void onClickRlCurrentDevice(View v) {
        // Runs queued fragment transactions first so the isAdded check below sees the menu's real
        // state and the popup is not added twice.
        getFragmentManager().executePendingTransactions();//保证弹出框可以正常显示
        if (deviceListPopMenu != null && !deviceListPopMenu.isAdded()) {
            deviceListPopMenu.show(getSupportFragmentManager(), TAG, rlCurrentDevice);
        }
    }

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (watchInfo != null) {
            // Title is the watch name followed by a localized suffix, and the avatar falls back to
            // the default face when the URL is empty or fails to load.
            String title = watchInfo.getName() + getString(R.string.someones_watch);
            tvTitle.setText(title);
            if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl())) {
                Glide.with(this).load(watchInfo.getHeadImageUrl()).placeholder(R.drawable.face_01).error(R.drawable.face_01).into(rivHeadimg);
            } else {
                Glide.with(this).load(R.drawable.face_01).error(R.drawable.face_01).into(rivHeadimg);
            }
            int electricity = watchInfo.getElectricity();
            // Caps the level at the last icon, e.g. electricity 7 gives index 4.
            if (electricity >= ARRAY_ELECTRICITY.length) {
                electricity = ARRAY_ELECTRICITY.length - 1;
            }
            ivBattery.setImageResource(ARRAY_ELECTRICITY[electricity]);
        } else {
            // With no current watch, the title asks the user to bind one, the avatar turns into an
            // add icon and the battery icon is cleared.
            tvTitle.setText(R.string.please_bind_watch);
            rivHeadimg.setImageResource(R.drawable.add);
            ivBattery.setImageResource(R.color.transparent);
        }
    }

    /**
     * 根据手表列表刷新Tab显示
     */
    private void refreshViewPager() {
        // With no watches, the pager is asked for the position equal to its page count, one past
        // the last index, which moves it to the final (settings) page; the tabs are hidden so the
        // user cannot leave it.
        if (AppManager.getInstance().getWatchManagerModel().getWatchInfoList() == null ||
                AppManager.getInstance().getWatchManagerModel().getWatchInfoList().size() == 0) {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount());
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新当前手表电量
     */
    private void refreshCurrentWatchBattery() {
        // Takes the level from the live status info, not from WatchInfo as refreshTitle does; a
        // null status leaves the current icon as it is.
        WatchStatusInfo watchStatusInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo();
        if (watchStatusInfo != null) {
            int electricity = watchStatusInfo.getElectricity();
            if (electricity >= ARRAY_ELECTRICITY.length) {
                electricity = ARRAY_ELECTRICITY.length - 1;
            }
            ivBattery.setImageResource(ARRAY_ELECTRICITY[electricity]);
        }
    }

    /**
     * 按返回键弹出退出确认
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity only closes when the positive
        // button runs finish().
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_quit) + getString(R.string.app_name) + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish(); //click Back Button call this
                    }
                })
                .show();
    }

    /**
     * 选中控制学习碎片
     */
    protected void selectLearnFragment() {
        // getRealPosition returns page 2 for STUDY_INDEX in both layouts, so this still opens the
        // learning page when its tab is hidden (STUDY_INDEX -1 maps to 2).
        viewPager.setCurrentItem(mPagerAdapter.getRealPosition(STUDY_INDEX), false);
    }

    private void requestGetSets() {
        // Skipped when no watch is current; the listener added to the request does nothing, so
        // results are only seen through the model's own events.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                }
            });
            AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        }
    }

    /**
     * The null check covers calls made before initView has found the tab strip; the home tab is
     * always at position 0.
     */
    public void refreshChatMsgRedDot(int unReadChatMsgCount) {
        if (tabLayout != null) {
            ImageView ivRedDot = (ImageView) tabLayout.getTabAt(HOME_INDEX).getCustomView().findViewById(R.id.iv_red_dot);
            ivRedDot.setVisibility((unReadChatMsgCount > 0 ? View.VISIBLE : View.GONE));
        }
    }

    public void refreshMsgRedDot(int unReadMsgCount) {
        if (tabLayout != null) {
            // SETTINGS_INDEX is a shown tab position (3 or 2), which matches tabLayout's own
            // indexing.
            ImageView ivRedDot = (ImageView) tabLayout.getTabAt(SETTINGS_INDEX).getCustomView().findViewById(R.id.iv_red_dot);
            ivRedDot.setVisibility((unReadMsgCount > 0 ? View.VISIBLE : View.GONE));
        }
        // Also tells EventBus subscribers whether any unread notifications exist.
        EventBus.getDefault().post(new UpdateHomeUnReadNotiMsg(unReadMsgCount > 0 ? true : false));
    }

    /**
     * 提醒用户更新手表电话号码
     *
     * @param watchId
     */
    public void showUpdateWatchPhoneHint(final String watchId) {
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_update_watchphone_hint))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the watch id is passed; the model handles the update request.
                        AppManager.getInstance().getWatchManagerModel().requestUpdateWatchPhone(watchId);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The number is saved first because the call can only be placed after the asynchronous
     * permission result comes back.
     */
    public void requestCallPhonePermission(String callNumber) {
        this.callNumber = callNumber;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CODE_CALL_PHONE);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so neither branch runs.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == PERMISSION_CODE_CALL_PHONE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(callNumber)) {
                    Uri uri = Uri.parse("tel:"+ callNumber);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    // The permission is checked again right before starting an ACTION_CALL intent,
                    // which requires CALL_PHONE.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                }
            }else{
                String refusedPermissions = "打电话";
                // On denial a dialog names the refused permission; both of its button handlers
                // only write a log line.
                PermissionUtils.updateProgressDialog(this, refusedPermissions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                });
            }
        } else if (requestCode == PERMISSION_CODE_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera granted: continue the binding flow that the avatar click started.
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivity(intent);
            }else{
                String refusedPermissions = "相机";
                PermissionUtils.updateProgressDialog(this, refusedPermissions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                });
            }
        }
    }

    /**
     * Decides whether the settings tab shows a red dot. Stored unread notifications count first;
     * if there are none, any unhandled bind request newer than the last-read time also counts.
     */
    private void refreshRedDot(){
        boolean isHaveUnReadMsg = false;
        int unreadMsgCount = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount();
        if (unreadMsgCount > 0) {
            isHaveUnReadMsg = true;
        } else {
            //未读的绑定通知 除了在通知界面中显示， 也需要在设置中通知Tab上显示小圆点提醒
            List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
            if (bindRequestInfoList != null && bindRequestInfoList.size() > 0) {
                for (BindRequestInfo bindRequestInfo : bindRequestInfoList) {
                    if (bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED) {//待确认的绑定请求
                        // The default of 0 means that, before any read time is saved, every
                        // unhandled bind request counts as unread.
                        long lastReadBindRequestTime = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_READ_BIND_REQUEST_TIME", 0L);
                        if (DateTimeUtils.getTimeStamp(bindRequestInfo.getTime(), BindRequestInfo.TIME_SDF) > lastReadBindRequestTime) {//晚于上次读通知时间
                            isHaveUnReadMsg = true;
                            break;
                        }
                    }
                }
            }
        }
        if (isHaveUnReadMsg) {
            // Bind requests alone give no count, so 1 is passed just to make the dot visible; e.g.
            // zero notifications plus one new request gives refreshMsgRedDot(1).
            refreshMsgRedDot(unreadMsgCount > 0 ? unreadMsgCount : 1);
        } else {//当前没有未读通知，通知设置的消息小红点应该为0；
            refreshMsgRedDot(0);
        }
    }

    private void refreshMain(){
        WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        // Does nothing when no watch is current, so the tabs keep their previous layout.
        if(currentWatchInfo!=null){
            String productType = currentWatchInfo.getProductType();
            productModel = ProductFeaturesImpl.getProductModel("yusun", productType);
            // Old tabs must be removed first because initTab adds showCount new tabs; the red dot
            // is then reapplied to the new settings tab.
            tabLayout.removeAllTabs();
            initTab();
            refreshRedDot();
        }
    }

    /**
     * ViewPager控制主界面显示界面
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Three parallel lists indexed by page position 0 to 3 (home, location, learning,
         * settings); getCount stays 4 even when only three tabs are shown.
         */
        private List<Fragment> fragmentList;
        private List<String> titleList;
        private List<Integer> iconResourceIdList;

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragmentList = new ArrayList<>();
            fragmentList.add(new HomeFragment());
            fragmentList.add(new LocationFragment());
            fragmentList.add(new LearnFragment());
            fragmentList.add(new SettingFragment());


            iconResourceIdList = new ArrayList<>();
            iconResourceIdList.add(R.drawable.tab_item_home_icon);
            iconResourceIdList.add(R.drawable.tab_item_location_icon);
            iconResourceIdList.add(R.drawable.tab_item_learn_icon);
            iconResourceIdList.add(R.drawable.tab_item_setting_icon);
            titleList = new ArrayList<>();
            titleList.add(getString(R.string.menu_home));
            titleList.add(getString(R.string.menu_location));
            titleList.add(getString(R.string.menu_class));
            titleList.add(getString(R.string.menu_setting));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances built in the constructor instead of creating new
            // ones.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public int getIconResId(int position) {
            return iconResourceIdList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * Shown positions 0 and 1 map to themselves; a position equal to STUDY_INDEX maps to page
         * 2 and one equal to SETTINGS_INDEX maps to page 3, e.g. with three tabs, position 2 gives
         * page 3.
         */
        public int getRealPosition(int showPosition) {
            int realPosition = showPosition;
            if (showPosition == STUDY_INDEX) {
                realPosition = 2;
            } else if (showPosition == SETTINGS_INDEX) {
                realPosition = 3;
            }
            return realPosition;
        }
    }
}
