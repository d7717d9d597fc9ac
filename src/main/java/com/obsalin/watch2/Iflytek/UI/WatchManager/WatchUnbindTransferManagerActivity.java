/*
 * Shows the users bound to a watch and, after confirmation, sends an unbind request with type 0
 * for the tapped user, under the transfer-manager title. The list and watch id come from the
 * intent extras that WatchUnbindTypeActivity sets. A row click formats the tapped user's name into
 * the confirmation text, and the confirm button calls requestUnBindWatch with the watch id and
 * that user's id. The request's listener drives the shared loading dialog and either returns to
 * MainActivity on finishCode 10000 or shows a failure dialog.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;

public class WatchUnbindTransferManagerActivity extends BaseActivity {

    /**
     * Read once in onCreate from the intent and not modified afterwards; it is null when the extra
     * is missing.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;
    private String watchId;

    /**
     * Reused across requests: each showDialog call receives this value and the result is written
     * back, so closeDialog closes the dialog that is actually on screen.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_user_list);
        setToolbarTitle(R.string.transfer_manager_to);
        watchBindInfoList = getIntent().getParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST");
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        // A null list leaves the RecyclerView without a layout manager or adapter, so nothing can
        // be tapped and no request is sent.
        if (watchBindInfoList != null) {
            RecyclerView rvWatchBindList = (RecyclerView) findViewById(R.id.rv_watch_bind_list);
            if (rvWatchBindList != null) {
                rvWatchBindList.setLayoutManager(new LinearLayoutManager(this));
                rvWatchBindList.setHasFixedSize(true);
                // Shares the decoration, layout and adapter setup with the single-user unbind
                // screen; only the dialog text and the request type differ.
                rvWatchBindList.addItemDecoration(new RecyclerViewListDecoration(this, 1));
                WatchUnbindUserListAdapter adapter = new WatchUnbindUserListAdapter(this, watchBindInfoList, R.layout.watch_bind_list_item, new WatchUnbindUserListAdapter.OnWatchBindInfoClickListener() {
                    @Override
                    public void onWatchBindInfoClick(final WatchBindInfo watchBindInfo) {
                        // The tapped user's name fills the format argument of the confirmation
                        // text. The resource string has to take exactly the arguments given here,
                        // or String.format will fail or leave parts unused.
                        String confirmTransferManager = String.format(getString(R.string.confirm_unbind_transfer_manager), watchBindInfo.getName());
                        // Built per click, so the final watchBindInfo captured by the confirm
                        // callback is always the row that opened this dialog.
                        final ConfirmDialog cdUnbind = new ConfirmDialog.Builder(WatchUnbindTransferManagerActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(confirmTransferManager)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation closes before the request starts;
                                        // progress is then shown by the loading dialog on the
                                        // Getting state.
                                        dialog.dismiss();
                                        requestUnBindWatch(watchId, watchBindInfo.getId());
                                    }
                                })
                                .create();
                        cdUnbind.show();
                    }
                });
                rvWatchBindList.setAdapter(adapter);
            }
        }
    }

    /**
     * 解绑手表的申请逻辑
     * @param watchId 手表的id
     * @param userId 用户的id
     */
    private void requestUnBindWatch(String watchId, String userId) {
        // Final so the anonymous listener can read its state and finishCode once the request
        // changes state.
        final ResRequest rr;
        rr = new ResRequest();
        // Type 0 is what separates this call from the single-user screen (type 1) and unbind-all
        // (type 2); the watch id and user id are passed the same way.
        final int type = 0;
        // Added before the request is issued so that the first state change, Getting, is not
        // missed and the loading dialog appears.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // Passing the old dialog in and storing the returned one keeps the field in
                    // step with what is on screen.
                    loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTransferManagerActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    // The loading dialog is closed on every finished request, before the result
                    // code decides between navigation and the error dialog.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent(WatchUnbindTransferManagerActivity.this, MainActivity.class);
                        // If MainActivity is already in the task, these flags finish everything
                        // above it, including this screen and the unbind-type screen, and deliver
                        // the intent to the existing instance instead of creating a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // On any code other than 10000 the user stays here, and the failure dialog
                        // is given the code returned by the request.
                        RequestDialogUtil.show(WatchUnbindTransferManagerActivity.this, R.string.unbind_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
    }

}
