/*
 * Shows one category of notifications in a list, taking the category from the intent and
 * defaulting to MsgInfo.MSG_CATEGORY_FUNCTION. refresh fills the list from the message model's
 * bind-request list when the category is CATEGORY_BIND_REQUEST, and otherwise from the database by
 * category. refresh runs again whenever either model change event fires. The pass and refuse
 * buttons on a bind request call requestBindResponse, which shows a loading dialog while the
 * request runs. No direct refresh follows an answer, so the list updates only through the change
 * events. Subscriptions are keyed by toString() and are dropped in onDestroy.
 */
package com.obsalin.watch2.Iflytek.UI.Msg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 一类消息的列表（INTENT_KEY_MSG_NOTIFICATION_CATEGORY 为消息分类，100 为绑定请求）；
 * 未处理的绑定请求可以同意或拒绝
 */
public class MsgNotificationCategoryActivity extends BaseActivity {

    /**
     * Category value that switches the screen from stored messages to bind requests; it is also
     * the one category that is not marked read on open.
     */
    public static final int CATEGORY_BIND_REQUEST = 100;

    /**
     * Read once in onCreate from the intent and never changed afterwards.
     */
    private int category;
    /**
     * Shared by reference with the adapter. It holds BindRequestInfo items in the bind category
     * and whatever the database returns otherwise, and the button listeners cast items to
     * BindRequestInfo.
     */
    private final List<Object> list = new ArrayList<>();
    private MsgNotificationAdapter adapter;
    private TextView tvEmptyHint;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notification_category_activity);
        setToolbarTitle(R.string.message_notification);

        category = getIntent().getIntExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", MsgInfo.MSG_CATEGORY_FUNCTION);
        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        RecyclerView rvMsg = (RecyclerView) findViewById(R.id.rv_msg);
        rvMsg.setLayoutManager(new LinearLayoutManager(this));
        rvMsg.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        adapter = new MsgNotificationAdapter(this, list, MsgNotificationAdapter.SHOW_TYPE_MSG);
        adapter.setOnPassClickListener(new RecyclerViewOnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                // Pass sends operation 1 for the request at this position, indexing the same list
                // the adapter shows.
                requestBindResponse(((BindRequestInfo) list.get(position)).getId(), 1);
            }
        });
        adapter.setOnRefuseClickListener(new RecyclerViewOnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                // Refuse sends operation 2 for the request at this position.
                requestBindResponse(((BindRequestInfo) list.get(position)).getId(), 2);
            }
        });
        rvMsg.setAdapter(adapter);

        Action1<Integer> refresh = new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        };
        // Both change events lead to the same full reload whichever list changed, and the Integer
        // payload is ignored.
        Subscription msgSubscription = AppManager.getInstance().getMsgModel().msgInfoListChangedEvent.subscribe(refresh);
        Subscription bindSubscription = AppManager.getInstance().getMsgModel().bindRequestInfoListChangeEvent.subscribe(refresh);
        // Both subscriptions share this instance's toString() key, so one remove call in onDestroy
        // drops them together.
        SubscriptionUtility.add(toString(), msgSubscription);
        SubscriptionUtility.add(toString(), bindSubscription);
        // Opening a message category marks all its stored notifications read before the first
        // load.
        if (category != CATEGORY_BIND_REQUEST) {
            AppManager.getInstance().getDataBase().setMsgNotificationStateReadByCategory(category);
        }
        // First fill; later fills come from the subscribed change events.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(toString());
    }

    /**
     * Newest last, each message as it is stored, with its read state.
     */
    private void refresh() {
        // Cleared and refilled in place because the adapter holds this same list object.
        list.clear();
        if (category == CATEGORY_BIND_REQUEST) {
            List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
            // A null bind-request list leaves the list empty, so the empty hint shows.
            if (bindRequestInfoList != null) {
                list.addAll(bindRequestInfoList);
            }
        } else {
            list.addAll(AppManager.getInstance().getDataBase().getMsgInfoListByCategory(category));
        }
        adapter.notifyDataSetChanged();
        // The hint is visible only when nothing was loaded.
        tvEmptyHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void requestBindResponse(String requestId, int operateType) {
        // Listeners in handleBlockList run on each state change of this request, so the dialog
        // opens on Getting and closes once the request is finished.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The previous dialog is passed in and the returned one is stored, so the
                    // later close acts on the dialog that was shown.
                    loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationCategoryActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // A finish code of 10000 reloads the bind requests with a fresh ResRequest
                        // that has no listener. The screen updates through
                        // bindRequestInfoListChangeEvent rather than here.
                        AppManager.getInstance().getMsgModel().requestResGetBindRequest(new ResRequest());
                    } else {
                        // Any other finish code is shown to the user in a hint dialog.
                        RequestDialogUtil.show(MsgNotificationCategoryActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getMsgModel().requestResBindResponse(rr, requestId, operateType);
    }
}
