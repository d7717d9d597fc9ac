/*
 * Lets the user tick members of a group and removes them through the chat model. onCreate looks up
 * the group by the id in the intent, builds the list of removable members from the group's type,
 * and shows it with checkboxes. The confirm button warns if nothing is ticked and otherwise sends
 * the delete request. A listener on that request shows a loading dialog while it runs. Once it
 * finishes, the dialog closes, and finish code 10000 closes the screen while any other code is
 * shown as a message.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteMemberActivity extends BaseActivity {

    private String groupId;
    private GroupInfo groupInfo;
    private List<GroupMemberInfo> groupMemberInfoList;
    private GroupDeleteMemberAdapter groupDeleteMemberAdapter;

    /**
     * Reused across state changes: LoadingDialogUtil.showDialog is given the current instance, and
     * its return value is kept for closing.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_delete_member_activity);
        setToolbarTitle(R.string.delete_group_member);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        // The intent must name a group the chat model knows, because initGroupMemberInfoList reads
        // groupInfo without checking it.
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);

        initGroupMemberInfoList();
        RecyclerView rvGroupMember = (RecyclerView) findViewById(R.id.rv_group_member);
        if (rvGroupMember != null) {
            rvGroupMember.setHasFixedSize(true);
            rvGroupMember.setLayoutManager(new LinearLayoutManager(this));
            rvGroupMember.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvGroupMember.setItemAnimator(new RecyclerViewItemAnimator());
            // Passing null starts the adapter with no rows chosen.
            groupDeleteMemberAdapter = new GroupDeleteMemberAdapter(this, groupMemberInfoList, null);
            rvGroupMember.setAdapter(groupDeleteMemberAdapter);
        }

        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectList sorts and builds a new list on each call, so it is called again
                // below to pass the members to the request.
                if (groupDeleteMemberAdapter.getSelectList().size() == 0) {
                    new ConfirmDialog.Builder(GroupDeleteMemberActivity.this).setTitle(R.string.hint).setMessage(R.string.please_select_member).setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // Members arrive in row order, since getSelectList sorts the positions first.
                    requestDeleteGroupMember(groupDeleteMemberAdapter.getSelectList());
                }
            }
        });
    }

    private void initGroupMemberInfoList() {
        groupMemberInfoList = new ArrayList<>();

        // Any type other than -1, 0 or 1 leaves the list empty, so no member can be chosen.
        switch (groupInfo.getType()) {
            case -1:  // hide the user and the watch
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    // Members are matched by id against the current user and the group's watch id;
                    // either match is not offered for removal.
                    if (!groupMemberInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()) && !groupMemberInfo.getId().equals(groupInfo.getWatchId())) {
                        groupMemberInfoList.add(groupMemberInfo);
                    }
                }
                break;
            case 0:  // only hide the user, but watch can be removed
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    // Only the current user's id is filtered out here.
                    if (!groupMemberInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                        groupMemberInfoList.add(groupMemberInfo);
                    }
                }
                break;
            case 1:  // show all members
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    // The same member objects are added, so the adapter shows entries shared with
                    // groupInfo.
                    groupMemberInfoList.add(groupMemberInfo);
                }
                break;
            default:
                break;
        }
    }

    private void requestDeleteGroupMember(List<GroupMemberInfo> groupMemberInfoList) {
        // Declared final so the anonymous listener can read its state and finish code.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The listener can fire more than once: the Getting state opens or reuses the
                // loading dialog, and any finished state closes it before the code is handled.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(GroupDeleteMemberActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Only finish code 10000 closes the screen; any other code keeps the screen
                    // open and is passed to RequestDialogUtil for display.
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(GroupDeleteMemberActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        // The listener is registered before the call, so state changes raised during the request
        // also reach it.
        AppManager.getInstance().getChatModel().requestResDeleteGroupMember(rr, groupInfo, groupMemberInfoList);
    }

}
