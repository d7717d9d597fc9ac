/*
 * Builds the home tab: a list of chat groups from the chat model, an entry that opens group
 * creation, and entries to the contacts, schedule and statistics screens. Three events run
 * refreshGroupList: a change to the group list, a new chat message and a switch of current watch.
 * That method reloads the adapter and sums the unread counts for the main activity's chat dot. A
 * separate EventBus event toggles this page's own notification dot. Subscriptions and the EventBus
 * registration are made in onCreateView and dropped in onDestroyView, and each new view also
 * requests the groups again.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.Chat.ChatActivity;
import com.obsalin.watch2.Iflytek.UI.Chat.GroupAdapter;
import com.obsalin.watch2.Iflytek.UI.Chat.GroupAddMemberActivity;
import com.obsalin.watch2.Iflytek.UI.Contacts.ContactsActivity;
import com.obsalin.watch2.Iflytek.UI.Event.UpdateHomeUnReadNotiMsg;
import com.obsalin.watch2.Iflytek.UI.Schedule.ScheduleActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.UI.Stat.StatActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 首页：家庭群组（点击进入群聊），以及手表通讯录、日程提醒、使用统计的入口；
 * 群组有未读消息时首页标签显示红点，有未读通知时本页显示红点
 */
public class HomeFragment extends BaseFragment {

    private GroupAdapter groupAdapter;
    private List<GroupInfo> groupInfoList;
    private ImageView ivMsgRedDot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);

        // The adapter starts with whatever groups the model already holds; requestGetGroups below
        // asks for them again.
        groupInfoList = AppManager.getInstance().getChatModel().getGroupInfoList();
        RecyclerView rvGroup = (RecyclerView) view.findViewById(R.id.rv_group);
        rvGroup.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGroup.addItemDecoration(new RecyclerViewListDecoration(getActivity(), 1));
        groupAdapter = new GroupAdapter(getActivity(), groupInfoList, R.layout.group_item);
        groupAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The clicked row's group id tells ChatActivity which conversation to open.
                intent.putExtra("INTENT_KEY_GROUP_ID", groupAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        rvGroup.setAdapter(groupAdapter);

        view.findViewById(R.id.tv_add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupAddMemberActivity.class);
                intent.putExtra("INTENT_KEY_GROUP_ID", "0");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactsActivity.class));
            }
        });
        view.findViewById(R.id.tv_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
            }
        });
        view.findViewById(R.id.tv_stat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StatActivity.class));
            }
        });
        ivMsgRedDot = (ImageView) view.findViewById(R.id.iv_msg_red_dot);

        // One action serves all three subscriptions; the Integer it receives is ignored and the
        // whole list is rebuilt.
        Action1<Integer> refresh = new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshGroupList();
            }
        };
        Subscription groupSubscription = AppManager.getInstance().getChatModel().groupInfoListChangeEvent.subscribe(refresh);
        Subscription chatSubscription = AppManager.getInstance().getDataBase().newChatMsgEvent.subscribe(refresh);
        // the main screen makes its tabs anew when the current watch changes; the dot is set again after it
        Subscription watchSubscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent().subscribe(refresh);
        // All three are stored under this fragment's toString key, so SubscriptionUtility.remove
        // in onDestroyView drops them together.
        SubscriptionUtility.add(this.toString(), groupSubscription);
        SubscriptionUtility.add(this.toString(), chatSubscription);
        SubscriptionUtility.add(this.toString(), watchSubscription);
        // This registration is paired with unregister in onDestroyView; registering the same
        // object twice makes EventBus throw.
        EventBus.getDefault().register(this);

        requestGetGroups();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the page returns to the front, so counts that changed while another
        // screen was open are shown.
        refreshGroupList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        SubscriptionUtility.remove(this.toString());
    }

    @Subscribe
    public void onUpdateHomeUnReadNotiMsg(UpdateHomeUnReadNotiMsg event) {
        if (ivMsgRedDot != null) {
            // GONE rather than INVISIBLE, so the hidden dot takes no space.
            ivMsgRedDot.setVisibility(event.isHaveUnRead() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the groups again and puts the dot on the home tab when any of them has unread
     * messages.
     */
    private void refreshGroupList() {
        groupInfoList = AppManager.getInstance().getChatModel().getGroupInfoList();
        groupAdapter.setDataSet(groupInfoList);
        groupAdapter.notifyDataSetChanged();
        // Sums the per-group unread counts from the database. For example, groups with 2 and 3
        // unread messages pass 5 to MainActivity.
        int unread = 0;
        for (GroupInfo groupInfo : groupInfoList) {
            unread += AppManager.getInstance().getDataBase().getUnreadCount(groupInfo.getId());
        }
        // The sum reaches the tab dot only when the host is MainActivity; under any other host the
        // list still refreshes but the count goes nowhere.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshChatMsgRedDot(unread);
        }
    }

    private void requestGetGroups() {
        // No state listener is added to this ResRequest, so nothing here reacts to its progress or
        // failure.
        AppManager.getInstance().getChatModel().requestResGetGroups(new ResRequest());
    }
}
