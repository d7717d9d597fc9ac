/*
 * Lists one summary row per message category found in the local database, plus the newest pending
 * bind request. From here the user can open a category, pass or refuse a bind request, or mark
 * everything read or delete everything through MsgBatchProcessDialog and a confirmation.
 * initMsgNotificationList rebuilds the rows from the database and the message model, and refresh
 * pushes each rebuilt list into the adapter. That happens on resume, after the batch actions, and
 * whenever either model change event fires. Server calls use ResRequest objects whose state
 * listener shows and closes the shared loading dialog and reports failures.
 */
package com.obsalin.watch2.Iflytek.UI.Msg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MsgNotificationActivity extends BaseActivity {

    /**
     * Shared by every request callback: each one passes the current instance to
     * LoadingDialogUtil.showDialog and stores what it returns. closeDialog acts on whatever this
     * field holds when a request finishes.
     */
    private LoadingDialog loadingDialog;

    private ImageView ivEditMsg;
    private TextView tvEmptyHint;

    private MsgNotificationAdapter msgNotificationAdapter;
    private RecyclerView rvMsgNotification;

    /**
     * Holds MsgInfo rows for categories followed by at most one BindRequestInfo. Each rebuild
     * replaces it with a new list, so code must read the field at use time rather than keep a
     * reference.
     */
    private List<Object> msgNotificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notification_activity);

        setToolbarTitle(R.string.message_notification);

        ivEditMsg = (ImageView) findViewById(R.id.iv_edit_msg);
        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);

        // This must follow the two lookups above, because initMsgNotificationList toggles
        // ivEditMsg and tvEmptyHint. It also has to run before the adapter is built, so the
        // adapter receives a list rather than null.
        initMsgNotificationList();

        rvMsgNotification = (RecyclerView) findViewById(R.id.rv_message_notification);
        // If the layout lacks this view, the adapter stays null; refresh checks for that.
        if (rvMsgNotification != null) {
            rvMsgNotification.setLayoutManager(new LinearLayoutManager(this));
            rvMsgNotification.setHasFixedSize(true);
            rvMsgNotification.addItemDecoration(new RecyclerViewListDecoration(this, 1));

            msgNotificationAdapter = new MsgNotificationAdapter(this, msgNotificationList, 0);
            msgNotificationAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    Intent intentMsgNotificationCategory = new Intent(MsgNotificationActivity.this, MsgNotificationCategoryActivity.class);
                    // Rows are either MsgInfo or BindRequestInfo. A MsgInfo row passes its own
                    // category, and any other row passes 100.
                    if (msgNotificationList.get(adapterPosition) instanceof MsgInfo) {
                        intentMsgNotificationCategory.putExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", ((MsgInfo) msgNotificationList.get(adapterPosition)).getCategory());
                    } else {
                        // bind request entry
                        intentMsgNotificationCategory.putExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", 100);
                    }
                    startActivity(intentMsgNotificationCategory);
                }
            });
            msgNotificationAdapter.setOnPassClickListener(new RecyclerViewOnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int adapterPosition) {
                    // The pass button sends this row's request id with operate type 1; the refuse
                    // button below sends 2.
                    requestBindResponse(((BindRequestInfo) msgNotificationList.get(adapterPosition)).getId(), 1);
                }
            });

            msgNotificationAdapter.setOnRefuseClickListener(new RecyclerViewOnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int adapterPosition) {
                    requestBindResponse(((BindRequestInfo) msgNotificationList.get(adapterPosition)).getId(), 2);
                }
            });

            rvMsgNotification.setAdapter(msgNotificationAdapter);
        }

        // Both fetches start together and share the loading dialog. Neither callback rebuilds the
        // list itself, so the change subscriptions below are what bring new data onto the screen.
        requestGetNotification();
        requestGetBindRequest();

        Subscription subscriptionMsg = AppManager.getInstance().getMsgModel().msgInfoListChangedEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        // Both subscriptions use the activity's toString as their key, so the single remove in
        // onDestroy drops them together.
        SubscriptionUtility.add(toString(), subscriptionMsg);

        Subscription subscriptionBindRequest = AppManager.getInstance().getMsgModel().bindRequestInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        SubscriptionUtility.add(toString(), subscriptionBindRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds from the database whenever the screen comes back to the front, so changes made
        // on other screens show up.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before teardown so model events stop reaching refresh, which touches this
        // activity's views.
        SubscriptionUtility.remove(toString());

        super.onDestroy();
    }

    public void onClickIvEditMsg(View view) {
        new MsgBatchProcessDialog(this, msgBatchProcessListener).show();
    }

    private void refresh() {
        // initMsgNotificationList swaps in a new list object, so the adapter must be handed it
        // through setDataSet. Notifying alone would redraw the old list.
        initMsgNotificationList();
        if (msgNotificationAdapter != null) {
            msgNotificationAdapter.setDataSet(msgNotificationList);
            msgNotificationAdapter.notifyDataSetChanged();
        }
    }

    private void initMsgNotificationList() {
        // Row order is fixed: categories 20, 0, 50, 10, then the bind request. A category appears
        // only when the database returns a first message for it.
        msgNotificationList = new ArrayList<>();
        List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();

        // state: 0 unread, 1 read
        MsgInfo hardWareMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(20);
        if (hardWareMsgInfo != null) {
            // The row's state reflects the whole category, not just its first message. For
            // example, 3 unread in category 20 gives state 0, and 0 unread gives 1.
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(20);
            hardWareMsgInfo.setState(count > 0 ? 0 : 1);

            msgNotificationList.add(hardWareMsgInfo);
        }

        MsgInfo sosMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(0);
        if (sosMsgInfo != null) {
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(0);
            sosMsgInfo.setState(count > 0 ? 0 : 1);

            msgNotificationList.add(sosMsgInfo);
        }

        MsgInfo functionMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(50);
        if (functionMsgInfo != null) {
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(50);
            functionMsgInfo.setState(count > 0 ? 0 : 1);

            msgNotificationList.add(functionMsgInfo);
        }

        MsgInfo messageMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(10);
        if (messageMsgInfo != null) {
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(10);
            messageMsgInfo.setState(count > 0 ? 0 : 1);

            msgNotificationList.add(messageMsgInfo);
        }

        if (bindRequestInfoList != null && bindRequestInfoList.size() > 0) {
            // Only the last element of the model's bind request list becomes a row; with 4 pending
            // requests, the one at index 3 is shown.
            msgNotificationList.add(bindRequestInfoList.get(bindRequestInfoList.size() - 1));
        }

        // An empty list hides the edit button, so the batch dialog cannot be opened with nothing
        // to act on.
        if (msgNotificationList.size() == 0) {
            ivEditMsg.setVisibility(View.GONE);
            tvEmptyHint.setVisibility(View.VISIBLE);
        } else {
            ivEditMsg.setVisibility(View.VISIBLE);
            tvEmptyHint.setVisibility(View.GONE);
        }
    }

    private void requestGetNotification() {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // State changes arrive as callbacks on rr: Getting shows the loading dialog, and
                // any finished state closes it. A finishCode other than 10000 is shown to the user
                // through RequestDialogUtil.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        // This fetch passes the activity along with rr, unlike the bind request fetch below.
        AppManager.getInstance().getMsgModel().requestResGetNotification(this, rr);
    }

    private void requestGetBindRequest() {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getMsgModel().requestResGetBindRequest(rr);
    }

    /**
     * operateType is 1 from the pass button and 2 from the refuse button.
     */
    private void requestBindResponse(String requestId, int operateType) {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // On 10000 the bind request list is fetched again rather than edited locally;
                    // any other code is reported in a dialog.
                    if (rr.finishCode == 10000) {
                        requestGetBindRequest();
                    } else {
                        RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getMsgModel().requestResBindResponse(rr, requestId, operateType);
    }

    private void requestDeleteBindRequest() {
        List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
        // With no pending bind requests, nothing is sent and the loading dialog never appears.
        if (bindRequestInfoList != null && bindRequestInfoList.size() != 0) {
            // Joins the ids with commas: ids 7 and 9 build 7,9, and then the trailing comma is cut
            // off, giving 7,9.
            String requestIds = "";
            for (BindRequestInfo bindRequestInfo : AppManager.getInstance().getMsgModel().getBindRequestInfoList()) {
                requestIds += bindRequestInfo.getId() + ",";
            }
            if (requestIds.endsWith(",")) {
                requestIds = requestIds.substring(0, requestIds.length() - 1);
            }

            ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                    } else if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // As with a bind response, success triggers a fresh fetch of the bind
                        // request list.
                        if (rr.finishCode == 10000) {
                            requestGetBindRequest();
                        } else {
                            RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            });

            AppManager.getInstance().getMsgModel().requestDeleteBindRequest(rr, requestIds);
        }
    }

    /**
     * Initialized along with the instance, before onCreate runs, so onClickIvEditMsg always has a
     * listener to hand to the dialog.
     */
    private MsgBatchProcessDialog.MsgBatchProcessListener msgBatchProcessListener = new MsgBatchProcessDialog.MsgBatchProcessListener() {

        @Override
        public void onMarkAllMsgAsRead() {
            Log.d("msgBatchProcessListener", "onMarkAllMsgAsRead");

            // The batch dialog has already dismissed itself by this point, so this confirmation is
            // the only window left open.
            new ConfirmDialog.Builder(MsgNotificationActivity.this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.confirm_mark_all_msg_as_read)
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
                            // Marks stored notifications read; bind requests get their own read
                            // marker below.
                            AppManager.getInstance().getDataBase().setAllMsgNotificationStateRead();

                            List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
                            if (bindRequestInfoList != null && bindRequestInfoList.size() > 0) {
                                // Parses the last bind request's time with
                                // BindRequestInfo.TIME_SDF and saves it as the last read bind
                                // request time. This is the same request that the list shows as
                                // its row.
                                long timeStamp = DateTimeUtils.getTimeStamp(bindRequestInfoList.get(bindRequestInfoList.size() - 1).getTime(), BindRequestInfo.TIME_SDF);
                                SharedPreferenceUtil.commitLong("APP_SP_KEY_LAST_READ_BIND_REQUEST_TIME", timeStamp);
                            }

                            // Rebuilds so the category rows pick up the new unread counts.
                            refresh();
                        }
                    })
                    .show();
        }

        @Override
        public void onDeleteAllMsg() {
            Log.d("msgBatchProcessListener", "onDeleteAllMsg");

            new ConfirmDialog.Builder(MsgNotificationActivity.this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.confirm_delete_all_msg)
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
                            // Local messages are removed first, and then requestDeleteBindRequest
                            // asks the server to delete every pending bind request in one call.
                            AppManager.getInstance().getDataBase().deleteAllMsgInfo();

                            requestDeleteBindRequest();
                            // Runs without waiting for the server, so the message rows disappear
                            // at once. The bind request row stays until the model's list changes,
                            // and requestDeleteBindRequest re-fetches that list on success.
                            refresh();
                        }
                    })
                    .show();
        }

    };


}
