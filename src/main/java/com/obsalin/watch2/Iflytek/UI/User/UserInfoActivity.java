/*
 * Shows the signed-in user's account screen, which is a round head image loaded through Glide
 * above a vertical RecyclerView of setting rows. Taps on those rows open edit screens, a
 * clear-cache confirmation or a logout request. onCreate builds the rows once through initUserInfo
 * and attaches the shared adapter. It then subscribes to user-info and watch-list change events,
 * so refresh rebuilds the rows in place; both subscriptions are stored under this instance's
 * toString key and removed together in onDestroy. Logout goes through a ResRequest whose state
 * listener shows a loading dialog, then removes the collected activities and opens the login
 * screen.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.User.UserInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyHeadImageActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyNicknameActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class UserInfoActivity extends BaseActivity {
    private RoundImageView rivHeadImage; //圆形图片

    /**
     * The adapter below is built with this exact list object, so rebuilds clear and refill it
     * instead of assigning a new list; a newly assigned list would not be the one handed to the
     * adapter.
     */
    private List<RecyclerViewItem> userInfoList = new ArrayList<>();
    /**
     * Created once per activity instance, when the fields are initialised; refresh only notifies
     * it, and initUserInfo replaces its click listener on every call.
     */
    private RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, userInfoList, 0, R.layout.user_info_item);

    /**
     * Reused across logout requests: showDialog receives the previous dialog and its return value
     * is stored back here, and closeDialog is given that same reference.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);

        setToolbarTitle(R.string.my_account);

        // Must be looked up before initUserInfo, which loads the head image into this view.
        rivHeadImage = (RoundImageView) findViewById(R.id.riv_headimage);

        // Rows are filled before the adapter is attached in initRecyclerView, so the list already
        // holds all items when the adapter is set.
        initUserInfo();
        initRecyclerView();

        //当前用户信息改变
        Subscription subscription = AppManager.getInstance().getUserModel().currentUserInfoChangedEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        // Both subscriptions use the key this.toString(), and onDestroy passes that same key to
        // remove.
        SubscriptionUtility.add(this.toString(), subscription);

        //手表信息改变
        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key under which both subscriptions were added in onCreate.
        SubscriptionUtility.remove(this.toString());
    }

    // 显示用户信息数据
    private void initUserInfo() {
        // Read fresh on each call, so a refresh picks up a changed nickname, phone or head image;
        // the result is dereferenced without a null check.
        UserInfo userInfo = AppManager.getInstance().getUserModel().getCurrentUserInfo();

        // 设置用户头像
        if (!TextUtils.isEmpty(userInfo.getHeadImage())) {
            Glide.with(UserInfoActivity.this)
                    .load(userInfo.getHeadImage())
                    .placeholder(R.drawable.face_01)
                    .into(rivHeadImage);
        } else {
            Glide.with(UserInfoActivity.this)
                    .load(AppConstUI.SYSTEM_HEADIMAGE_URL[0])
                    .placeholder(R.drawable.face_01)
                    .into(rivHeadImage);
        }

        // 是否显示与孩子关系
        boolean isShowRelation = false;
        // The relation row exists only while a current watch is selected, and this flag also
        // chooses which click mapping is installed below, so row indices and switch cases stay
        // aligned.
        if (AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null) {
            isShowRelation = true;
        }

        // Clearing first keeps refresh from stacking duplicate rows; the list ends with 6 rows
        // when a watch is selected and 5 otherwise.
        userInfoList.clear();

        RecyclerViewItem item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_nickname_icon);
        item.setTitle(getString(R.string.nickname));
        item.setContent(userInfo.getName());
        // The end image flag is true for rows that open another screen and false for clear cache
        // and logout, which open a dialog instead.
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        if (isShowRelation) { //和孩子关系
            item = new RecyclerViewItem();
            item.setIconResId(R.drawable.userinfo_relation_icon);
            item.setTitle(getString(R.string.relation_with_child));
            // getCurrentWatchInfo is called again here; it was non-null when the flag was set
            // above.
            item.setContent(AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getRelation());
            item.setIsEndImageExists(true);
            userInfoList.add(item);
        }

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_editphone_icon);
        item.setTitle(getString(R.string.edit_phone));
        item.setContent(userInfo.getPhone());
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_editpassword_icon);
        item.setTitle(getString(R.string.edit_password));
        // No content text is set for the password row.
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_clearcache_icon);
        item.setTitle(getString(R.string.clear_cache));
        item.setIsEndImageExists(false);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_logout_icon);
        item.setTitle(getString(R.string.logout));
        item.setIsEndImageExists(false);
        userInfoList.add(item);

        // Positions come straight from the adapter. With a watch the order is nickname 0, relation
        // 1, phone 2, password 3, clear cache 4, logout 5. Without one, every position after 0
        // shifts down by one, so logout becomes 4.
        if (isShowRelation) {
            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0: { // 昵称
                            Intent intentModifyNickname = new Intent(UserInfoActivity.this, ModifyNicknameActivity.class);
                            startActivity(intentModifyNickname);
                        }
                        break;
                        case 1: { // 与孩子关系
                            Intent intentRelationWithChild = new Intent(UserInfoActivity.this, UserRelationWithChildActivity.class);
                            // Passes relation type 1 to the relation screen under this extra key.
                            intentRelationWithChild.putExtra("INTENT_KEY_RELATION_TYPE", 1);
                            startActivity(intentRelationWithChild);
                        }
                        break;
                        case 2: { // 修改绑定手机
                            Intent intentModifyPhone = new Intent(UserInfoActivity.this, UserModifyPhoneActivity.class);
                            startActivity(intentModifyPhone);
                        }
                        break;
                        case 3: { // 修改密码
                            Intent intentModifyPassword = new Intent(UserInfoActivity.this, UserModifyPasswordActivity.class);
                            startActivity(intentModifyPassword);
                        }
                        break;
                        case 4: { // 清空缓存
                            // Clearing runs only from the positive button; the negative button
                            // just dismisses the dialog.
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confirm_clear_cache)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is dismissed before clearCache does its
                                            // deletions on the UI thread and shows its toast.
                                            dialog.dismiss();
                                            // 删除临时文件夹下的所有东西
                                            clearCache();
                                        }
                                    })
                                    .show();
                        }
                        break;
                        case 5: { // 注销登录
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confrim_logout)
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
                                            // Logout starts only after confirmation, and
                                            // requestLogout then drives its own loading dialog.
                                            requestLogout();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    }
                }
            });
        } else {
            // Same actions as the mapping above without the relation entry, with positions shifted
            // to match the five rows.
            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0: { // 昵称
                            Intent intentModifyNickname = new Intent(UserInfoActivity.this, ModifyNicknameActivity.class);
                            startActivity(intentModifyNickname);
                        }
                        break;
                        case 1: { //进入到手机修改界面
                            Intent intentModifyPhone = new Intent(UserInfoActivity.this, UserModifyPhoneActivity.class);
                            startActivity(intentModifyPhone);
                        }
                        break;
                        case 2: { // 修改密码
                            Intent intentModifyPassword = new Intent(UserInfoActivity.this, UserModifyPasswordActivity.class);
                            startActivity(intentModifyPassword);
                        }
                        break;
                        // Position 3 is the clear cache row here because no relation row was
                        // added.
                        case 3: { // 清空缓存
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confirm_clear_cache)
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
                                            // 删除临时文件夹下的所有东西
                                            clearCache();
                                        }
                                    })
                                    .show();
                        }
                        break;
                        // Position 4 is the last row, logout, when no watch is selected.
                        case 4: { // 注销登录
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confrim_logout)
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
                                            requestLogout();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    }
                }
            });
        }
    }

    //刷新界面信息
    private void refresh() {
        // Rebuilds the rows and reinstalls the click listener that matches the current watch
        // state. It then reports the whole data set as changed, since rows may have been added,
        // removed or shifted.
        initUserInfo();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 初始化用户信息列表
    private void initRecyclerView() {
        // Uses a vertical LinearLayoutManager with a list divider decoration; the adapter is the
        // field built at construction and already filled by initUserInfo.
        RecyclerView rvUserInfo = (RecyclerView) findViewById(R.id.rv_user_info);
        rvUserInfo.setLayoutManager(new LinearLayoutManager(this));
        rvUserInfo.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
        rvUserInfo.setAdapter(adapter);
    }

    // 点击头像 跳转到 修改头像界面
    public void onClickLlHeadImage(View view) {
        // Passes modify type 0 to the head image screen under this extra key.
        Intent intentHeadImage = new Intent(UserInfoActivity.this, ModifyHeadImageActivity.class);
        intentHeadImage.putExtra("INTENT_KEY_MODIFY_TYPE", 0);
        startActivity(intentHeadImage);
    }

    //清理缓存的内容
    private void clearCache() {
        // Only the direct entries of the chat-message temp folder are deleted. listFiles returns
        // null when the path is missing or is not a directory, and in that case the loop is
        // skipped.
        File chatMsgFile = new File(AppConst.Chat_Msg_TempPath);
        File[] files = chatMsgFile.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        //删除数据库中的数据
        AppManager.getInstance().getDataBase().deleteAllChatMsg();
        // After the files, three database clears run in turn: chat messages, group unread counts
        // and message info.
        AppManager.getInstance().getDataBase().deleteAllGroupUnreadCount();
        AppManager.getInstance().getDataBase().deleteAllMsgInfo();

        // Shown once the file deletes and database calls above have returned.
        Toast.makeText(this, getString(R.string.clear_cache_success), Toast.LENGTH_LONG).show();
    }

    // 请求注销
    private void requestLogout() {
        // Declared final so the anonymous listener can read its state when it fires. The listener
        // is added before requestResLogout is called, so it is in place before the request starts.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Getting shows the loading dialog. Any finished state closes it and goes to
                // login, because finishCode is not examined here.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserInfoActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // 清除所有的界面
                    ActivityCollector.removeAll();
                    // 用户跳转到登录页面
                    Intent intentLogin = new Intent(UserInfoActivity.this, UserLoginActivity.class);
                    // ActivityCollector.removeAll runs first, and the login screen is then started
                    // from this activity's context.
                    startActivity(intentLogin);
                }
            }
        });
        AppManager.getInstance().getUserModel().requestResLogout(rr);
    }
}
