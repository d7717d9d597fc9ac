/*
 * Lets the user pick members for a chat group, either while creating a new group (group id "0") or
 * when adding people to an existing one. The group is looked up in the chat model and its center
 * watch is shown. The users bound to that watch are then fetched, and a candidate list is built
 * from admin watches and bound users not yet in the group. On confirm it sends either a
 * create-group or an add-member request and closes on success. The fields groupInfo,
 * watchBindInfoList and groupMemberInfoList are shared state, and initView re-reads them after
 * every refresh.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAddMemberActivity extends BaseActivity{

    /**
     * Read from the intent; "0" selects the new-group branches in the confirm handler, initView
     * and onCreate.
     */
    private String groupId;
    /**
     * Shared model object: its watch id is overwritten by the watch chooser result, and for a new
     * group its member list is rebuilt before being sent.
     */
    private GroupInfo groupInfo;
    private LinearLayout llChooseCenterWatch;
    private LinearLayout llCenterWatch;
    private LinearLayout llMember;
    private RoundImageView rivWatchHeadImage;
    private TextView tvWatchName;
    private TextView tvWatchPhone;
    /**
     * Null until the first bind request reaches the 10000 branch; while null, refreshMemberList
     * adds only admin watches.
     */
    private List<WatchBindInfo> watchBindInfoList;
    /**
     * Candidate members, rebuilt from scratch on each refresh; null or empty keeps the confirm
     * icon hidden.
     */
    private List<GroupMemberInfo> groupMemberInfoList;
    private ImageView ivConfirm;
    private WatchInfo centerWatch;
    /**
     * Created only inside initView once candidates exist and the list view is found; the confirm
     * handler reads its selection.
     */
    private GroupAddMemberAdapter groupAddMemberAdapter;
    private LoadingDialog loadingDialog;
    /**
     * initView runs again after every refresh on the same RecyclerView, so this flag keeps the
     * divider decoration from being added once per refresh.
     */
    private boolean memberListDecorated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_member_activity);
        setToolbarTitle(R.string.add_member);
        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);

        ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(groupId.equals("0")){//如果是新增聊天组
                    // An empty selection only shows a hint dialog; no request is sent.
                    if(groupAddMemberAdapter.getSelectList().size() == 0) {
                        new ConfirmDialog.Builder(GroupAddMemberActivity.this).setTitle(R.string.hint).setMessage(R.string.please_select_member)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }else {
                        // The list is cleared first so a second tap after a failed request does
                        // not send duplicates; the current user goes in first with type 0, then
                        // each selected member follows.
                        groupInfo.getGroupMemberInfoList().clear();
                        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                        groupMemberInfo.setId(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
                        groupMemberInfo.setType(0);
                        groupMemberInfo.setNickName(AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
                        groupMemberInfo.setHeadImageUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
                        groupMemberInfo.setPhone(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
                        groupInfo.getGroupMemberInfoList().add(groupMemberInfo);
                        // Selected members are appended in the order the adapter returns them.
                        for(GroupMemberInfo selecteMemberInfo:groupAddMemberAdapter.getSelectList()){
                            groupInfo.getGroupMemberInfoList().add(selecteMemberInfo);
                        }
                        requestAddGroup();
                    }
                }else { //如果不是是新增聊天组
                    if(groupAddMemberAdapter.getSelectList().size() == 0) {
                        new ConfirmDialog.Builder(GroupAddMemberActivity.this).setTitle(R.string.hint).setMessage(R.string.please_select_member)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }else {
                        // For an existing group only the selection is sent; groupInfo's own member
                        // list is left untouched.
                        requestAddGroupMember(groupAddMemberAdapter.getSelectList());
                    }
                }
            }
        });
        llChooseCenterWatch = (LinearLayout)findViewById(R.id.ll_choose_center_watch);
        llCenterWatch = (LinearLayout)findViewById(R.id.ll_center_watch);
        llMember = (LinearLayout)findViewById(R.id.ll_member);
        rivWatchHeadImage = (RoundImageView)findViewById(R.id.riv_watch_headimage);
        tvWatchName = (TextView)findViewById(R.id.tv_watch_name);
        tvWatchPhone = (TextView)findViewById(R.id.tv_watch_phone);

        // Runs before any request. For an existing group with a watch id this shows the watch
        // header, but the candidate list is still null, so confirm stays hidden until the bind
        // list arrives.
        initView();
        // A new group fetches the bind list only after a watch is picked, via onActivityResult.
        if (!groupId.equals("0")){//如果不是是新增聊天组
            requestGetWatchBind();
        }
    }

    /**
     * Chooses one of three layouts: no watch id shows only the chooser row; a watch id with no
     * candidates shows the watch row without confirm; a watch id with candidates also shows the
     * list and confirm.
     */
    private void initView() {
        if(groupId.equals("0")){//如果是新增聊天组
            // The watch row reacts to taps only while creating a group, so an existing group's
            // center watch is not re-chosen from here.
            llCenterWatch.setClickable(true);
        }else {
            llCenterWatch.setClickable(false);
        }
        if(TextUtils.isEmpty(groupInfo.getWatchId())){
            llChooseCenterWatch.setVisibility(View.VISIBLE);
            llCenterWatch.setVisibility(View.GONE);
            llMember.setVisibility(View.GONE);
            ivConfirm.setVisibility(View.GONE);
        }else {
            // May be null when the watch is not in the local model; the watch row is still shown,
            // just without updated image or text.
            centerWatch = AppManager.getInstance().getWatchManagerModel().getWatchInfo(groupInfo.getWatchId());
            if(centerWatch != null){
                if(!TextUtils.isEmpty(centerWatch.getHeadImageUrl())){
                    Glide.with(this)
                            .load(centerWatch.getHeadImageUrl())
                            .placeholder(R.drawable.face_01)
                            .into(rivWatchHeadImage);
                }else {
                    // With no head image URL, the first system head image is loaded instead.
                    Glide.with(this)
                            .load(AppConstUI.SYSTEM_HEADIMAGE_URL[0])
                            .placeholder(R.drawable.face_01)
                            .into(rivWatchHeadImage);
                }
                // An empty name or phone leaves the text view's earlier content in place.
                if(!TextUtils.isEmpty(centerWatch.getName())){
                    tvWatchName.setText(centerWatch.getName());
                }
                if(!TextUtils.isEmpty(centerWatch.getWatchPhoneNum())){
                    tvWatchPhone.setText(centerWatch.getWatchPhoneNum());
                }
            }
            llChooseCenterWatch.setVisibility(View.GONE);
            llCenterWatch.setVisibility(View.VISIBLE);
            // In this branch llMember keeps whatever visibility it already had.
            if(groupMemberInfoList == null || groupMemberInfoList.size() == 0){
                ivConfirm.setVisibility(View.GONE);
            }else {
                llMember.setVisibility(View.VISIBLE);
                ivConfirm.setVisibility(View.VISIBLE);
                RecyclerView rvAddGroupMember = (RecyclerView) findViewById(R.id.rv_watch_contact);
                if (rvAddGroupMember != null) {
                    rvAddGroupMember.setHasFixedSize(true);
                    rvAddGroupMember.setLayoutManager(new LinearLayoutManager(this));
                    rvAddGroupMember.setItemAnimator(new RecyclerViewItemAnimator());
                    if (!memberListDecorated) {
                        rvAddGroupMember.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
                        memberListDecorated = true;
                    }
                    // Each call replaces the earlier adapter, so any selection held by the old one
                    // is dropped when the list is refreshed.
                    groupAddMemberAdapter = new GroupAddMemberAdapter(this, groupMemberInfoList, null);
                    rvAddGroupMember.setAdapter(groupAddMemberAdapter);
                }
            }
        }
    }

    /**
     * Both entry points use request code 20, which onActivityResult matches; this one passes no
     * current watch id.
     */
    public void onClickLlChooseCenterWatch(View v) {
        Intent intent = new Intent(this ,GroupChooseWatchActivity.class);
        startActivityForResult(intent,20);
    }

    public void onClickLlCenterWatch(View v) {
        Intent intent = new Intent(this ,GroupChooseWatchActivity.class);
        // Passes the current watch id to the chooser.
        intent.putExtra("INTENT_KEY_WATCH_ID", groupInfo.getWatchId());
        startActivityForResult(intent,20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data and request code 20 are handled; resultCode is not checked. The
        // returned watch id replaces the group's and triggers a new bind request, which ends in
        // refreshMemberList and initView.
        if (data != null) {
            if (requestCode == 20) {
                String watchId =data.getStringExtra("INTENT_KEY_WATCH_ID");
                groupInfo.setWatchId(watchId);
                requestGetWatchBind();
            }
        }
    }

    /**
     * Example: the group holds the current user U and watch W1, the model has admin watches W1 and
     * W2, and the bind list has U and P; the candidates are W2 with type 1, then P with its bind
     * type.
     */
    private void refreshMemberList() {
        groupMemberInfoList = new ArrayList<>();
        // Admin watches come first, each with type 1 and fields copied from the watch model.
        for (WatchInfo watchInfo : AppManager.getInstance().getWatchManagerModel().getWatchInfoList()) {
            if (watchInfo.isAdmin() && !isMemberInGroup(watchInfo.getId())) {
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.setId(watchInfo.getId());
                groupMemberInfo.setType(1);
                groupMemberInfo.setNickName(watchInfo.getName());
                groupMemberInfo.setHeadImageUrl(watchInfo.getHeadImageUrl());
                groupMemberInfo.setPhone(watchInfo.getWatchPhoneNum());
                groupMemberInfoList.add(groupMemberInfo);
            }
        }
        if(watchBindInfoList != null){
            for (WatchBindInfo watchBindInfo : watchBindInfoList){
                // Bound users skip the current user and anyone already in the group, keeping the
                // bind entry's own type.
                if(!(watchBindInfo.getId()).equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()) && !isMemberInGroup(watchBindInfo.getId())) {
                    GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                    groupMemberInfo.setId(watchBindInfo.getId());
                    groupMemberInfo.setType(watchBindInfo.getType());
                    groupMemberInfo.setNickName(watchBindInfo.getName());
                    groupMemberInfo.setHeadImageUrl(watchBindInfo.getHeadImageUrl());
                    groupMemberInfo.setPhone(watchBindInfo.getPhone());
                    groupMemberInfoList.add(groupMemberInfo);
                }
            }
        }
        // initView builds a fresh adapter when candidates exist, so the following setDataSet and
        // notify apply to it. With no candidates, an older adapter (if any) receives the empty
        // list and its rows clear.
        initView();
        if (groupAddMemberAdapter != null) {
            groupAddMemberAdapter.setDataSet(groupMemberInfoList);
            groupAddMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan over groupInfo's current members using id.equals, so id must be non-null;
     * members with a null id never match.
     */
    private boolean isMemberInGroup(String id)  {
        boolean isMemberInGroup=false;
        for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
            if(id.equals(groupMemberInfo.getId()))
            {
                isMemberInGroup=true;
                break;
            }
        }
        return isMemberInGroup;
    }

    /**
     * Loads the users bound to groupInfo's current watch. The listener shows the loading dialog in
     * the Getting state and closes it once finished. The 10000 branch stores the list and
     * refreshes; any other finish code is shown in a dialog.
     */
    private void requestGetWatchBind() {
        ResRequest rr = new ResRequest();
        int type = -1;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The dialog is passed in and stored back, so one loadingDialog field is
                    // reused by all three requests.
                    loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this,  loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // The response map entry is cast unchecked to the bind list type.
                        watchBindInfoList = (List<WatchBindInfo>) rr.respMap.get("watchbindlist");
                        refreshMemberList();
                    } else {
                        RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResGetWatchBindList(rr, groupInfo.getWatchId(), type);
    }

    /**
     * Sends the whole groupInfo, including its rebuilt member list, to the chat model. The 10000
     * branch closes the activity; otherwise the finish code is shown and the screen stays open for
     * another try.
     */
    private void requestAddGroup(){
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if(rr.state == OurRequest.ResRequestState.Getting){
                    loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this,  loadingDialog);
                }else if(rr.isFinished()){
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getChatModel().requestResAddGroup(rr,groupInfo);
    }

    /**
     * The parameter shadows the candidate field and carries the adapter's selection, not the full
     * candidate list.
     */
    private void requestAddGroupMember(List<GroupMemberInfo> groupMemberInfoList){
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if(rr.state == OurRequest.ResRequestState.Getting){
                    loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this,  loadingDialog);
                }else if(rr.isFinished()){
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        // Both the group and the selection are passed, so the model receives the target group
        // alongside the members to add.
        AppManager.getInstance().getChatModel().requestResAddGroupMember(rr,groupInfo, groupMemberInfoList);
    }
}
