/*
 * Group settings screen. It shows the group's name and members from the chat model and opens the
 * add member, delete member and rename screens for the same group id. refresh rebuilds the view
 * from the model's current group in onResume and each time the model's groupInfoListChangeEvent
 * fires; that subscription is stored under the activity's toString() and removed in onDestroy. The
 * exit entry asks for confirmation, then sends a dissolve request when the current user created
 * the group or an exit request otherwise. It shows a loading dialog while the request is in
 * flight, and on finishCode 10000 it returns to MainActivity; any other code shows an error.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 群组设置：成员列表，添加、删除成员，修改群名；群主解散群组，其他成员退出群组
 */
public class GroupSetActivity extends BaseActivity {

    /**
     * Read once in onCreate from INTENT_KEY_GROUP_ID; every lookup and every screen opened from
     * here uses it.
     */
    private String groupId;
    /**
     * Final and refilled in place by refresh, which then tells the adapter to redraw.
     */
    private final List<RecyclerViewItem> memberItemList = new ArrayList<>();
    private RecyclerViewAdapter adapter;
    private TextView tvGroupName;
    private TextView tvExitGroup;
    /**
     * Kept so that LoadingDialogUtil.showDialog gets the previous dialog back and closeDialog
     * closes the same one.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_set_activity);
        setToolbarTitle(R.string.group_set);

        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvExitGroup = (TextView) findViewById(R.id.tv_exit_group);
        RecyclerView rvMember = (RecyclerView) findViewById(R.id.rv_group_member);
        rvMember.setLayoutManager(new LinearLayoutManager(this));
        rvMember.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        adapter = new RecyclerViewAdapter(this, memberItemList, 0, R.layout.group_set_member_item);
        rvMember.setAdapter(adapter);

        // The event's Integer value is ignored; any change to the group list leads to a full
        // refresh.
        Subscription subscription = AppManager.getInstance().getChatModel().groupInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        // The same toString() value is the key that onDestroy uses to remove this subscription.
        SubscriptionUtility.add(toString(), subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume shows the current name and members when returning from the
        // screens opened below.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the subscription stops refresh from being called on views of a destroyed
        // screen.
        SubscriptionUtility.remove(toString());
    }

    private boolean isCreator(GroupInfo groupInfo) {
        String myId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        // A null current user id counts as not the creator, so the screen offers exit rather than
        // dissolve.
        return myId != null && myId.equals(groupInfo.getCreator());
    }

    private void refresh() {
        GroupInfo groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        // When the model has no such group, the views keep whatever they last showed.
        if (groupInfo == null) {
            return;
        }
        tvGroupName.setText(groupInfo.getName());
        tvExitGroup.setText(isCreator(groupInfo) ? R.string.dissolve_group : R.string.exit_group);
        // Clearing first keeps members from appearing twice after repeated refreshes.
        memberItemList.clear();
        for (GroupMemberInfo member : groupInfo.getGroupMemberInfoList()) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setIconResId(R.drawable.headimage_default);
            item.setTitle(member.getNickName());
            item.setContent(member.getPhone());
            memberItemList.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    // 添加成员
    public void onClickTvAddMember(View view) {
        Intent intent = new Intent(this, GroupAddMemberActivity.class);
        intent.putExtra("INTENT_KEY_GROUP_ID", groupId);
        startActivity(intent);
    }

    // 删除成员
    public void onClickTvDeleteMember(View view) {
        Intent intent = new Intent(this, GroupDeleteMemberActivity.class);
        intent.putExtra("INTENT_KEY_GROUP_ID", groupId);
        startActivity(intent);
    }

    // 修改群名
    public void onClickTvGroupName(View view) {
        Intent intent = new Intent(this, ModifyGroupNameActivity.class);
        intent.putExtra("INTENT_KEY_GROUP_ID", groupId);
        // The name shown now is passed along as the starting text for the rename screen.
        intent.putExtra("INTENT_KEY_GROUP_NAME", tvGroupName.getText().toString());
        startActivity(intent);
    }

    // 群主解散群组，其他成员退出群组
    public void onClickTvExitGroup(View view) {
        // The group is read again at click time, so the dissolve-or-exit choice uses the current
        // creator.
        GroupInfo groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        if (groupInfo == null) {
            return;
        }
        final boolean dissolve = isCreator(groupInfo);
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(dissolve ? R.string.confirm_dissolve_group : R.string.confirm_exit_group)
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
                        requestExitGroup(dissolve);
                    }
                })
                .show();
    }

    private void requestExitGroup(boolean dissolve) {
        // A new request for each attempt. The listener is added before the model call so that the
        // Getting state already shows the loading dialog.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(GroupSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // the group and its chat are gone: back to the home page
                        Intent intent = new Intent(GroupSetActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing
                        // MainActivity and hands it the intent through onNewIntent instead of
                        // creating a new one; finish() also ends this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // The same exit_group_fail message is used for a failed dissolve and a
                        // failed exit, together with the returned code.
                        RequestDialogUtil.show(GroupSetActivity.this, R.string.exit_group_fail, rr.finishCode);
                    }
                }
            }
        });
        if (dissolve) {
            AppManager.getInstance().getChatModel().requestResDissolveGroup(rr, groupId);
        } else {
            AppManager.getInstance().getChatModel().requestResExitGroup(rr, groupId);
        }
    }
}
