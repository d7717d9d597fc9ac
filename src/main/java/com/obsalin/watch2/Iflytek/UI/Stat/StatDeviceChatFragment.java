/*
 * Shows the current watch's voice-chat history and keeps it current with three kinds of server
 * request. A recent request replaces the list, an old request (pull-to-refresh) prepends history
 * before the first message, and a new request (a 10-second poll) appends messages after the last
 * one. Each callback edits deviceChatInfoList, which the adapter shares, then calls refreshView to
 * drop locally deleted messages, update the empty hint and the activity's delete icon, and notify
 * the adapter. requestDeviceChatStateSet allows one request of each kind in flight at a time.
 * Deleting is local: it stores the newest chat id for the watch, and refreshView hides every
 * message at or below that id.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Stat.DeviceChatInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StatDeviceChatFragment extends BaseFragment implements StatActivity.OnClickDeleteListener {
    /**
     * These strings serve only as keys in requestDeviceChatStateSet, marking which kind of request
     * is in flight.
     */
    private static String REQUEST_GET_RECENT_DEVICE_CHAT_INFO = "REQUEST_GET_RECENT_DEVICE_CHAT_INFO";
    private static String REQUEST_GET_NEW_DEVICE_CHAT_INFO = "REQUEST_GET_NEW_DEVICE_CHAT_INFO";
    private static String REQUEST_GET_OLD_DEVICE_CHAT_INFO = "REQUEST_GET_OLD_DEVICE_CHAT_INFO";

    private SwipeRefreshLayout srlDeviceChat;
    private RecyclerView rvDeviceChat;
    private TextView tvEmptyHint;
    private TextView tvLoadingHint;
    private StatDeviceChatAdapter statDeviceChatAdapter;
    /**
     * Ordered oldest first: index 0 seeds older-page requests, and the last element seeds polls
     * and deletion. The adapter holds this same list object.
     */
    private List<DeviceChatInfo> deviceChatInfoList = new ArrayList<>();
    /**
     * add returns false while a key is already present, which is how each request method skips a
     * duplicate request.
     */
    private Set<String> requestDeviceChatStateSet = new HashSet<>();

    /**
     * Created with the constructing thread's looper, so polls and the requests they start run on
     * that thread.
     */
    private Handler handler = new Handler();
    private GetNewRunnable getNewRunnable = new GetNewRunnable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stat_device_chat_fragment, container, false);

        srlDeviceChat = (SwipeRefreshLayout) view.findViewById(R.id.srl_device_chat);
        rvDeviceChat = (RecyclerView) view.findViewById(R.id.rv_device_chat);
        tvEmptyHint = (TextView) view.findViewById(R.id.tv_empty_hint);
        tvLoadingHint = (TextView) view.findViewById(R.id.tv_loading_hint);

        initView();

        ((StatActivity) getActivity()).setOnClickDeleteListener(this);

        // Passing true makes the loading hint show while this first request runs, and it makes
        // every failure show a dialog.
        requestGetRecentDeviceChatInfoList(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only while the fragment is resumed; onPause removes the pending run.
        startGetNewChatInfoTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGetNewChatInfoTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops whatever SubscriptionUtility holds under this fragment's toString key.
        SubscriptionUtility.remove(this.toString());
    }

    private void initView() {
        if (rvDeviceChat != null) {
            statDeviceChatAdapter = new StatDeviceChatAdapter(getActivity(), deviceChatInfoList);
            rvDeviceChat.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvDeviceChat.setAdapter(statDeviceChatAdapter);
        }
        srlDeviceChat.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_4db45a));
        srlDeviceChat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nothing loaded there is no oldest message to page back from, so a recent
                // load is made instead.
                if (deviceChatInfoList.isEmpty()) {
                    requestGetRecentDeviceChatInfoList(false);
                } else {
                    requestGetOldDeviceChatInfoList(deviceChatInfoList.get(0).getChatId(), deviceChatInfoList.get(0).getCreateTime());
                }
            }
        });
    }

    private void refreshView() {
        // Messages up to the last "deleted" chat id are hidden
        long lastDeviceChatId = AppManager.getInstance().getStatModel().getLastDeviceChatId(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Removes every message whose chat id is at or below the stored threshold. Stepping i back
        // after a removal re-checks the element that slid into slot i. With threshold 50 and ids
        // [48, 50, 51], 48 and then 50 are removed at index 0, leaving [51].
        if (deviceChatInfoList.size() > 0) {
            for (int i=0; i< deviceChatInfoList.size(); i++){
                if (deviceChatInfoList.get(i).getChatId() <= lastDeviceChatId){
                    deviceChatInfoList.remove(i);
                    i--;
                }
            }

        }

        // getActivity is null once the fragment is detached, and a request callback may still
        // arrive after that.
        if (deviceChatInfoList.size() > 0) {
            tvEmptyHint.setVisibility(View.GONE);
            if (getActivity() != null) {
                ((StatActivity) getActivity()).setDeleteButtonVisible(true);
            }
        } else {
            tvEmptyHint.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                ((StatActivity) getActivity()).setDeleteButtonVisible(false);
            }
        }

        if (deviceChatInfoList.size() > 2) {
            deviceChatInfoList.add(deviceChatInfoList.get(0));
            deviceChatInfoList.add(deviceChatInfoList.get(1));
        }
        removeDuplicate();
        statDeviceChatAdapter.notifyDataSetChanged();
    }

    /**
     * LinkedHashSet keeps the first occurrence of each element in list order. Which entries count
     * as equal follows DeviceChatInfo's equals and hashCode.
     */
    private void removeDuplicate() {
        Set set = new LinkedHashSet();
        set.addAll(deviceChatInfoList);
        deviceChatInfoList.clear();
        deviceChatInfoList.addAll(set);
    }

    @Override
    public void onClickDelete() {
        Log.d("StatDeviceChatFragment", "onClickDelete");
        // Deletion happens only after the positive button; the cancel button just closes the
        // dialog.
        new ConfirmDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.confirm_delete_all_device_chat)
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
                        deleteAllMsg();
                    }
                })
                .show();
    }

    /**
     * Stores the last message's chat id as this watch's threshold, then refreshView hides every
     * message up to that id. Nothing here removes messages on the server. On an empty list there
     * is no id to store, so nothing changes.
     */
    private void deleteAllMsg() {
        if (deviceChatInfoList.size() > 0) {
            AppManager.getInstance().getStatModel().setLastDeviceChatId(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId(), deviceChatInfoList.get(deviceChatInfoList.size()-1).getChatId());
            refreshView();
        }
    }

    private void requestGetRecentDeviceChatInfoList(final boolean isFirstTime) {
        // Full reload that replaces the list. isFirstTime controls two things: whether the loading
        // hint shows in the Getting state, and whether a failure with code 10002 is reported.
        if (requestDeviceChatStateSet.add(REQUEST_GET_RECENT_DEVICE_CHAT_INFO)) {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        if (isFirstTime) {
                            tvLoadingHint.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rr.isFinished()) {
                        srlDeviceChat.setRefreshing(false);
                        tvLoadingHint.setVisibility(View.GONE);

                        if (rr.finishCode == 10000) {
                            // Checked before the list changes, so a user who was at the bottom
                            // stays at the bottom after the reload.
                            boolean isNeedScroll = isLastItemCompleteVisible();

                            //noinspection unchecked
                            ArrayList<DeviceChatInfo> list = (ArrayList<DeviceChatInfo>) rr.respMap.get("chat_list");
                            if (list != null) {
                                deviceChatInfoList.clear();
                                deviceChatInfoList.addAll(list);
                                refreshView();
                            }

                            if (isNeedScroll) {
                                scrollToBottom();
                            }
                        } else {
                            // Background reloads stay silent on code 10002. Any other failure
                            // code, or any failure on the first load, shows a dialog.
                            if (isFirstTime || rr.finishCode != 10002) {
                                RequestDialogUtil.show(getActivity(), R.string.get_current_state_fail, rr.finishCode);
                            }
                        }
                        // Clearing the key when the request finishes, whether it succeeded or not,
                        // lets the next request of this kind start.
                        requestDeviceChatStateSet.remove(REQUEST_GET_RECENT_DEVICE_CHAT_INFO);
                    }
                }
            });
            AppManager.getInstance().getStatModel().requestGetRecentDeviceChatList(rr);
        }
    }

    private void requestGetOldDeviceChatInfoList(long chatId, long time) {
        // Loads messages older than the given first message and prepends them to the list.
        if (requestDeviceChatStateSet.add(REQUEST_GET_OLD_DEVICE_CHAT_INFO)) {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.isFinished()) {
                        srlDeviceChat.setRefreshing(false);

                        if (rr.finishCode == 10000) {
                            //noinspection unchecked
                            ArrayList<DeviceChatInfo> list = (ArrayList<DeviceChatInfo>) rr.respMap.get("chat_list");
                            // Example: 20 rows are shown and 10 older rows arrive with none
                            // filtered, giving 30 rows. Index 30 - 20 = 10 is the old first
                            // message, which is placed at the top.
                            int preListSize = deviceChatInfoList.size();
                            deviceChatInfoList.addAll(0, list);
                            refreshView();

                            // Keep the previously first message in place after prepending older ones
                            int selectIndex = deviceChatInfoList.size() - preListSize;
                            ((LinearLayoutManager)rvDeviceChat.getLayoutManager()).scrollToPositionWithOffset(selectIndex,0);
                        } else {
                            RequestDialogUtil.show(getActivity(), R.string.get_current_state_fail, rr.finishCode);
                        }
                        requestDeviceChatStateSet.remove(REQUEST_GET_OLD_DEVICE_CHAT_INFO);
                    }
                }
            });
            AppManager.getInstance().getStatModel().requestGetOldDeviceChatList(rr, chatId, time);
        }
    }


    private void requestGetNewDeviceChatInfoList(long chatId, long time) {
        // Polled fetch of messages after the given last message. Failures are ignored and the next
        // poll tries again.
        if (requestDeviceChatStateSet.add(REQUEST_GET_NEW_DEVICE_CHAT_INFO)) {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.isFinished()) {
                        if (rr.finishCode == 10000) {
                            boolean isNeedScroll = isLastItemCompleteVisible();
                            //noinspection unchecked
                            ArrayList<DeviceChatInfo> list = (ArrayList<DeviceChatInfo>) rr.respMap.get("chat_list");
                            deviceChatInfoList.addAll(list);
                            refreshView();
                            if (isNeedScroll) {
                                // No scroll happens when the poll returned no messages.
                                if (list.size() > 0) {
                                    scrollToBottom();
                                }
                            }
                        }
                        requestDeviceChatStateSet.remove(REQUEST_GET_NEW_DEVICE_CHAT_INFO);
                    }
                }
            });
            AppManager.getInstance().getStatModel().requestGetNewDeviceChatList(rr, chatId, time);
        }
    }

    private boolean isLastItemCompleteVisible() {
        // Uses the last row that is at least partly visible. NO_POSITION means nothing is laid out
        // yet; that counts as being at the bottom, so the first load scrolls down.
        int lastCompleteVisibleItemPosition = ((LinearLayoutManager) rvDeviceChat.getLayoutManager()).findLastVisibleItemPosition();
        return lastCompleteVisibleItemPosition != RecyclerView.NO_POSITION ? statDeviceChatAdapter.getItemCount() - 1 == lastCompleteVisibleItemPosition : true;

    }

    private void scrollToBottom() {
        int itemCount = rvDeviceChat.getAdapter().getItemCount();
        if (itemCount != 0) {
            LinearLayoutManager llm = (LinearLayoutManager) rvDeviceChat.getLayoutManager();
            // A negative offset equal to the list's height moves the last row up as far as the
            // layout allows, so its bottom edge, not its top, ends up in view.
            llm.scrollToPositionWithOffset(itemCount - 1, -rvDeviceChat.getHeight());
        }
    }

    public void startGetNewChatInfoTimer(){
        // Removing any pending run first keeps at most one run queued, so repeated resumes don't
        // start parallel poll chains.
        stopGetNewChatInfoTimer();
        handler.post(getNewRunnable);
    }

    public void stopGetNewChatInfoTimer(){
        handler.removeCallbacks(getNewRunnable);
    }

    private class GetNewRunnable implements Runnable {
        @Override
        public void run() {
            // The next run is scheduled before the request is made. Polling therefore continues
            // every 10 s even when a request of that kind is still in flight and this one is
            // skipped.
            StatDeviceChatFragment.this.handler.postDelayed(getNewRunnable, 10000);
            if (deviceChatInfoList.isEmpty()) {
                requestGetRecentDeviceChatInfoList(false);
            } else {
                requestGetNewDeviceChatInfoList(deviceChatInfoList.get(deviceChatInfoList.size() - 1).getChatId(), deviceChatInfoList.get(deviceChatInfoList.size() - 1).getCreateTime());
            }
        }
    }
}
