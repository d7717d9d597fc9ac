/*
 * Shows one watch's profile as a RecyclerView list under a round head image, and routes edits and
 * unbinding. The watch comes from saved state, else the launching intent, else the model's current
 * watch. refreshWatchInfoList rebuilds the rows from it on start, on the model's watch-switch and
 * watch-list events, and when an edit screen returns under request code 14 with an updated
 * WatchInfo. Most edit screens open only for an admin. Unbinding splits by role: an admin first
 * fetches the bound users and moves to a choice screen, while anyone else confirms and unbinds
 * only themselves.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Shared.Sex;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyBirthActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyHeadImageActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyHeightActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyNicknameActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifySexActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyWeightActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class WatchInfoActivity extends BaseActivity
{
    /**
     * Row objects are created once in initWatchInfoList and reused; each refresh only updates
     * their content and arrow flag and re-adds them to the list.
     */
    private WatchInfoItem nicknameItem;
    private WatchInfoItem setItem;
    private WatchInfoItem birthdayItem;
    private WatchInfoItem heightItem;
    private WatchInfoItem weightItem;
    private WatchInfoItem watchPhoneItem;
    private RoundImageView rivHeadImage;//头像

    /**
     * Backing list given to the adapter; cleared and refilled in display order on every refresh.
     */
    private List<WatchInfoItem> watchInfoItemList = new ArrayList<>();
    private WatchInfoAdapter adapter;
    /**
     * Watch being shown. Refresh loads the model's current watch only while this is null, so once
     * set it is replaced only by saved state or an edit result.
     */
    private WatchInfo watchInfo;
    /**
     * Shared by all three requests. Each show call is passed the previous instance and stores the
     * returned dialog back, so closeDialog acts on the one last shown.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_info_activity);
        setToolbarTitle(R.string.watch_info);
        rivHeadImage = (RoundImageView) findViewById(R.id.riv_headimage);

        // Must run before refreshWatchInfoList, which uses the row objects and the adapter created
        // here.
        initWatchInfoList();

        // Saved state is preferred over the intent, so a watch updated by an edit result survives
        // recreation.
        if (savedInstanceState != null)
        {
            watchInfo = (WatchInfo) savedInstanceState.get("INTENT_KEY_WATCH_INFO");
        }
        else
        {
            watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
        }

        //监听当前手表切换事件
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>()
                {
                    @Override
                    public void call(Integer integer)
                    {
                        refreshWatchInfoList();
                    }
                });
        // Both subscriptions are stored under this.toString(), so onDestroy can release them
        // together with one key.
        SubscriptionUtility.add(this.toString(), subscription);

        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent()
                .subscribe(new Action1<Integer>()
                {
                    @Override
                    public void call(Integer integer)
                    {
                        refreshWatchInfoList();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Fills the list at once from whatever watch is known, without waiting for the request
        // below.
        refreshWatchInfoList();

        // The handler for this request only shows and closes the loading dialog; changed data
        // reaches this screen through the subscribed events.
        requestGetWatchInfoList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
    }

    @Override
    protected void onDestroy()
    {
        // Same key as used in onCreate, so both event subscriptions are released before the
        // activity goes away.
        SubscriptionUtility.remove(this.toString());

        super.onDestroy();
    }

    /**
     * 手表信息界面返回键
     */
    @Override
    public void onBackPressed()
    {
        // Goes to MainActivity instead of calling super. CLEAR_TOP removes the activities stacked
        // above an existing MainActivity, this one included, and SINGLE_TOP lets that instance
        // take the intent rather than be recreated. A successful self-unbind also ends here.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 修改头像
     *
     * @param view
     */
    public void onClickLlHeadImage(View view)
    {
        // A missing watch or a non-admin gets no reaction. The editor's result returns through
        // onActivityResult under code 14.
        if (watchInfo != null)
        {
            if (watchInfo.isAdmin())
            {
                Intent intentHeadImage = new Intent(this, ModifyHeadImageActivity.class);
                intentHeadImage.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                intentHeadImage.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                startActivityForResult(intentHeadImage, 14);
            }
        }
    }

    /**
     * 解绑手表
     *
     * @param view
     */
    public void onClickBtnUnbind(View view)
    {
        if (watchInfo == null)
        {
            return;
        }
        // An admin is not unbound directly: the bound-user list is fetched first and the choice is
        // made on the next screen.
        if (watchInfo.isAdmin())
        {
            requestWatchBindList(watchInfo.getId());
        }
        else
        {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.confirm_unbind_self)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    // Reads the field at click time, so it sends the watch shown
                                    // when the user confirms.
                                    requestUnBindWatch(watchInfo);
                                }
                            })
                    .show();
        }
    }

    /**
     * 初始化手表信息列表
     */
    private void initWatchInfoList()
    {
        nicknameItem = new WatchInfoItem();
        nicknameItem.setIconResId(R.drawable.userinfo_nickname_icon);
        nicknameItem.setTitle(getString(R.string.nickname));
        // Nickname always shows the end arrow; the other rows get theirs from isAdmin on each
        // refresh.
        nicknameItem.setIsEndImageExists(true);
        // Unlike the other rows, this one opens its editor with no null or admin check.
        nicknameItem.setListener(new View.OnClickListener()//昵称
        {
            @Override
            public void onClick(View v)
            {
                Intent intentName = new Intent(WatchInfoActivity.this, ModifyNicknameActivity.class);
                intentName.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                intentName.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                startActivityForResult(intentName,
                        14);
            }
        });

        setItem = new WatchInfoItem();
        setItem.setIconResId(R.drawable.info_sex);
        setItem.setTitle(getString(R.string.sex));
        setItem.setListener(new View.OnClickListener()//性别
        {
            @Override
            public void onClick(View v)
            {
                if (watchInfo != null && watchInfo.isAdmin())
                {
                    Intent intentSex = new Intent(WatchInfoActivity.this, ModifySexActivity.class);
                    intentSex.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentSex.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentSex,
                            14);
                }
            }
        });

        birthdayItem = new WatchInfoItem();
        birthdayItem.setIconResId(R.drawable.info_phone_birth);
        birthdayItem.setTitle(getString(R.string.birth));
        birthdayItem.setListener(new View.OnClickListener()//出生日期
        {
            @Override
            public void onClick(View v)
            {
                if (watchInfo != null && watchInfo.isAdmin())
                {
                    Intent intentBirth = new Intent(WatchInfoActivity.this, ModifyBirthActivity.class);
                    intentBirth.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentBirth.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentBirth,
                            14);
                }
            }
        });

        heightItem = new WatchInfoItem();
        heightItem.setIconResId(R.drawable.info_height);
        heightItem.setTitle(getString(R.string.height));
        heightItem.setListener(new View.OnClickListener()//身高
        {
            @Override
            public void onClick(View v)
            {
                if (watchInfo != null && watchInfo.isAdmin())
                {
                    Intent intentHeight = new Intent(WatchInfoActivity.this, ModifyHeightActivity.class);
                    intentHeight.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentHeight.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentHeight,
                            14);
                }
            }
        });

        weightItem = new WatchInfoItem();
        weightItem.setIconResId(R.drawable.info_weight);
        weightItem.setTitle(getString(R.string.weight));
        weightItem.setListener(new View.OnClickListener()//体重
        {
            @Override
            public void onClick(View v)
            {
                if (watchInfo != null && watchInfo.isAdmin())
                {
                    Intent intentWeight = new Intent(WatchInfoActivity.this, ModifyWeightActivity.class);
                    intentWeight.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentWeight.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentWeight,
                            14);
                }
            }
        });

        watchPhoneItem = new WatchInfoItem();
        watchPhoneItem.setIconResId(R.drawable.info_phone_number);
        watchPhoneItem.setTitle(getString(R.string.watch_phone_number));
        watchPhoneItem.setListener(new View.OnClickListener()//手表号码
        {
            @Override
            public void onClick(View v)
            {
                if (watchInfo != null && watchInfo.isAdmin())
                {
                    // This editor gets only the watch, with no modify type extra.
                    Intent intentWatchPhoneNumber = new Intent(WatchInfoActivity.this, ModifyWatchPhoneNumberActivity.class);
                    intentWatchPhoneNumber.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentWatchPhoneNumber,
                            14);
                }
            }
        });

        RecyclerView rvWatchInfo = (RecyclerView) findViewById(R.id.rv_watch_info);
        // Without the RecyclerView the adapter stays unset.
        if (rvWatchInfo != null)
        {
            rvWatchInfo.setHasFixedSize(true);
            //layout manager
            rvWatchInfo.setLayoutManager(new LinearLayoutManager(this));
            //item decoration
            rvWatchInfo.addItemDecoration(new RecyclerViewListDecoration(this,
                    1));

            // The adapter gets the same list object that refresh clears and refills.
            adapter = new WatchInfoAdapter(watchInfoItemList);
            rvWatchInfo.setAdapter(adapter);
        }

    }

    /**
     * item项对应数据初始化
     */
    private void refreshWatchInfoList()
    {
        // Falls back to the model only when no watch came from saved state, the intent or an edit
        // result.
        if (watchInfo == null)
        {
            watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        }

        if (watchInfo != null)
        {
            // A null or empty URL loads the first system head image instead; both paths show
            // face_01 while loading.
            if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl()))
            {
                Glide.with(this)
                        .load(watchInfo.getHeadImageUrl())
                        .placeholder(R.drawable.face_01)
                        .into(rivHeadImage);
            }
            else
            {
                Glide.with(this)
                        .load(AppConstUI.SYSTEM_HEADIMAGE_URL[0])
                        .placeholder(R.drawable.face_01)
                        .into(rivHeadImage);
            }

            // These skin flags decide whether the height and weight rows appear. Nickname, sex,
            // birth and phone always appear, so the list holds four to six rows.
            boolean isShowWatchHeight = AppManager.getInstance().getWatchSkinModel().isShowWatchHeight(this);
            boolean isShowWatchWeight = AppManager.getInstance().getWatchSkinModel().isShowWatchWeight(this);
            //加入Item
            watchInfoItemList.clear();
            //资料
            nicknameItem.setContent(watchInfo.getName());
            watchInfoItemList.add(nicknameItem);

            setItem.setContent(getSex(watchInfo.getSex()));
            setItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(setItem);

            birthdayItem.setContent(watchInfo.getBirth());
            birthdayItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(birthdayItem);

            if (isShowWatchHeight)
            {
                // The unit text is appended directly; for example, a height of 120 shows as 120
                // followed by the cm string with no space.
                heightItem.setContent(watchInfo.getHeight() + getString(R.string.cm));
                heightItem.setIsEndImageExists(watchInfo.isAdmin());
                watchInfoItemList.add(heightItem);
            }

            if (isShowWatchWeight)
            {
                weightItem.setContent(watchInfo.getWeight() + getString(R.string.kg));
                weightItem.setIsEndImageExists(watchInfo.isAdmin());
                watchInfoItemList.add(weightItem);
            }

            watchPhoneItem.setContent(watchInfo.getWatchPhoneNum());
            watchPhoneItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(watchPhoneItem);

            // The data set is replaced and fully redrawn, because rows can appear, disappear or
            // change content.
            adapter.setDataSet(watchInfoItemList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the presence of data is checked, not resultCode. An editor that finishes without
        // setting a result changes nothing.
        if (data != null)
        {
            switch (requestCode)
            {
                case 14://修改
                    // If the extra is missing, watchInfo becomes null and the refresh below falls
                    // back to the model's current watch.
                    watchInfo = (WatchInfo) data.getSerializableExtra("INTENT_KEY_WATCH_INFO");
                    refreshWatchInfoList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解绑手表（非管理员解绑自己）
     */
    private void requestUnBindWatch(WatchInfo watchInfo)
    {
        ResRequest rr = new ResRequest();

        // Unbinds the current user from the given watch, with type 1, and does not use the
        // bound-user list.
        String watchId = watchInfo.getId();
        int type = 1;
        String userId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                // Getting shows the loading dialog; any finished state closes it before the
                // outcome is handled.
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchInfoActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 10000 is treated as success and leaves through onBackPressed; any other code
                    // is shown with the unbind_fail message.
                    if (rr.finishCode == 10000)
                    {
                        onBackPressed();
                    }
                    else
                    {
                        //错误提示
                        RequestDialogUtil.show(
                                WatchInfoActivity.this,
                                R.string.unbind_fail,
                                rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchManagerModel().requestResUnBind(
                rr,
                watchId,
                type,
                userId);
    }

    /**
     * 获取手表信息列表
     */
    private void requestGetWatchInfoList()
    {
        ResRequest rr = new ResRequest();
        // Only the loading dialog is driven here; the response is not read.
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchInfoActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                }
            }
        });

        AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
    }

    /**
     * 查询关联用户
     */
    private void requestWatchBindList(String watchId)
    {
        ResRequest rr = new ResRequest();
        // Type 0 is passed with the watch id; the result map is read under the key watchbindlist.
        int type = 0;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchInfoActivity.this, loadingDialog);
                }
                else if (rr.isFinished())
                {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000)
                    {
                        //请求成功
                        ArrayList<WatchBindInfo> watchBindInfoList = (ArrayList<WatchBindInfo>) rr.respMap.get(
                                "watchbindlist");
                        //移除掉自己
                        if (watchBindInfoList != null)
                        {
                            // Drops the first entry whose id equals the current user's id.
                            // Breaking right after remove stops the for-each iterator from
                            // advancing over a list it no longer matches.
                            for (WatchBindInfo watchBindInfo : watchBindInfoList)
                            {
                                if (watchBindInfo.getId()
                                        .equals(AppManager.getInstance()
                                                .getUserModel()
                                                .getCurrentUserInfo()
                                                .getId()))
                                {
                                    watchBindInfoList.remove(watchBindInfo);
                                    break;
                                }
                            }
                        }

                        // Launched after any success, even when watchBindInfoList is null; a null
                        // list is passed on as is.
                        Intent intent = new Intent(WatchInfoActivity.this, WatchUnbindTypeActivity.class);
                        intent.putExtra("INTENT_KEY_WATCH_ID",
                                WatchInfoActivity.this.watchInfo.getId());
                        intent.putParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST",
                                watchBindInfoList);
                        WatchInfoActivity.this.startActivity(intent);
                    }
                    else
                    {
                        //获取失败，错误提示
                        RequestDialogUtil.show(
                                WatchInfoActivity.this,
                                R.string.get_watch_users_fail,
                                rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchManagerModel().requestResGetWatchBindList(
                rr,
                watchId,
                type);
    }

    /**
     * 获取性別
     */
    private String getSex(Sex sex)
    {
        String msg = null;

        // Man, Woman and Unknown map to their own strings; the default branch shows the man string
        // for any other constant.
        switch (sex)
        {
            case Man://男
                msg = getString(R.string.man);
                break;
            case Woman://女
                msg = getString(R.string.woman);
                break;
            case Unknown://未知
                msg = getString(R.string.unknown);
                break;
            default:
                msg = getString(R.string.man);
                break;
        }

        return msg;
    }
}
