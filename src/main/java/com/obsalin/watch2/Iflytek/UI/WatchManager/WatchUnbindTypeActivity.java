/*
 * Offers the unbind options for one watch and runs the unbind-all request itself. The bound-user
 * list from the intent decides the layout: when it is non-empty, the transfer-manager and
 * unbind-single-user rows are shown; otherwise only unbind-all remains. The first two handlers
 * forward the list and watch id under the same extra keys to their own activities, which send
 * their own requests. Unbind-all opens a ConfirmDialog whose title depends on whether the list is
 * empty, and its confirm button calls requestUnBindWatch. That method sends type 2 and goes back
 * to MainActivity on finishCode 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;

public class WatchUnbindTypeActivity extends BaseActivity {

    /**
     * Taken from the intent in onCreate and forwarded as is to the two per-user screens; null and
     * empty are handled the same way when choosing which rows to show.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;
    private String watchId;

    /**
     * Shared by the requests of this screen: each showDialog call gets the current value and the
     * result is stored back for the matching closeDialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept as fields so their visibility can be set after lookup. The lookups in onCreate assume
     * the layout contains all three ids.
     */
    private LinearLayout llTransferManager;
    private LinearLayout llUnbindSingleUser;
    private LinearLayout llUnbindAllUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_type_activity);
        setToolbarTitle(R.string.unbind);
        llTransferManager = (LinearLayout) findViewById(R.id.ll_transfer_manager);
        llUnbindSingleUser = (LinearLayout) findViewById(R.id.ll_unbind_single_user);
        llUnbindAllUsers = (LinearLayout) findViewById(R.id.ll_unbind_all_users);
        // Uses the same extra keys that this screen writes when it starts the transfer-manager and
        // single-user activities.
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        watchBindInfoList = getIntent().getParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST");
        // For example, a list with two users shows all three rows, while an empty or missing list
        // hides both per-user rows and leaves unbind-all.
        if (watchBindInfoList != null && !watchBindInfoList.isEmpty()) {
            llTransferManager.setVisibility(View.VISIBLE);
            llUnbindSingleUser.setVisibility(View.VISIBLE);
            llUnbindAllUsers.setVisibility(View.VISIBLE);
        } else {
            llTransferManager.setVisibility(View.GONE);
            llUnbindSingleUser.setVisibility(View.GONE);
            // Unbind-all stays visible in both branches, so a watch can always be unbound from
            // this screen.
            llUnbindAllUsers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 转让管理员的点击事件
     * @param view 所点击的view
     */
    public void onClickLlTransferManager(View view) {
        // The public void (View) signature is the form Android requires for a handler named in a
        // layout's onClick attribute; nothing in this class registers it.
        Intent intent = new Intent(this, WatchUnbindTransferManagerActivity.class);
        // Forwarded as received. When it is null, the target screen sets up no list.
        intent.putParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST", watchBindInfoList);
        intent.putExtra("INTENT_KEY_WATCH_ID", watchId);
        startActivity(intent);
    }

    /**
     * 解绑单个人的点击事件
     * @param view 所点击的view
     */
    public void onClickLlUnbindSingleUser(View view) {
        // Same extras and keys as the transfer-manager handler; only the target activity differs.
        Intent intent = new Intent(this, WatchUnbindSingleUserActivity.class);
        intent.putParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST", watchBindInfoList);
        intent.putExtra("INTENT_KEY_WATCH_ID", watchId);
        startActivity(intent);
    }

    /**
     * 解绑所有人的点击事件
     * @param view 所点击的view
     */
    public void onClickLlUnbindAllUsers(View view) {
        // 弹对话框，确认才行
        if (watchBindInfoList != null && !watchBindInfoList.isEmpty()) {
            // Non-empty list: the dialog uses the unbind-all title. Both branches share the
            // message and the confirm action, so either path sends the same type-2 request.
            new ConfirmDialog.Builder(WatchUnbindTypeActivity.this)
                    .setTitle(R.string.confirm_unbind_all_users_title)
                    .setMessage(R.string.confirm_unbind_all_users_content)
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
                            // Uses the watchId field read from the intent in onCreate.
                            requestUnBindWatch(watchId);
                        }
                    })
                    .show();
        } else {
            // Reached when the list is null or empty, which is also when only the unbind-all row
            // is visible; only the title differs from the branch above.
            new ConfirmDialog.Builder(WatchUnbindTypeActivity.this)
                    .setTitle(R.string.confirm_unbind)
                    .setMessage(R.string.confirm_unbind_all_users_content)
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
                            // Same request as the other branch; the dialog is closed before the
                            // loading dialog of the request appears.
                            requestUnBindWatch(watchId);
                        }
                    })
                    .show();
        }
    }

    /**
     * 调用服务器的接口获取手表被绑定的用户列表信息
     * @param watchId 手表的id
     */
    private void requestWatchBindList(String watchId) {
        final ResRequest rr;
        rr = new ResRequest();
        final int type = 0;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTypeActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        watchBindInfoList = (ArrayList<WatchBindInfo>) rr.respMap.get("watchbindlist");
                        if (watchBindInfoList != null) {
                            for (WatchBindInfo watchBindInfo : watchBindInfoList) {
                                if (watchBindInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                                    watchBindInfoList.remove(watchBindInfo);
                                    break;
                                }
                            }
                            if (watchBindInfoList != null && !watchBindInfoList.isEmpty()) {
                                llTransferManager.setVisibility(View.VISIBLE);
                                llUnbindSingleUser.setVisibility(View.VISIBLE);
                                llUnbindAllUsers.setVisibility(View.VISIBLE);
                            } else {
                                llTransferManager.setVisibility(View.GONE);
                                llUnbindSingleUser.setVisibility(View.GONE);
                                llUnbindAllUsers.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.get_watch_users_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResGetWatchBindList(rr, watchId, type);
    }

    /**
     * 解绑手表的请求
     * @param watchId 手表的id
     */
    private void requestUnBindWatch(String watchId) {
        // Final so the anonymous listener can read its state and finishCode after this method
        // returns.
        final ResRequest rr;
        rr = new ResRequest();
        // Type 2 is the value this screen sends, compared with 1 and 0 in the single-user and
        // transfer-manager screens, through the same requestResUnBind call.
        final int type = 2;
        // No user is chosen in this flow, so the user-id argument is left empty.
        String userId = "";
        // Registered before the request is sent so the Getting state reaches it and the loading
        // dialog appears.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTypeActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    // Closed for every finished outcome before the result code is examined.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                        // MainActivity in the task and delivers this intent to that instance.
                        Intent intent = new Intent(WatchUnbindTypeActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // Any finishCode other than 10000 keeps this screen open and shows the
                        // failure dialog with the code.
                        RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.unbind_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener above handles all results; this call only hands the prepared request to the
        // watch manager model.
        AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
    }

}
