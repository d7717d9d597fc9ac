/*
 * Shows the users bound to one watch, taken from the intent, and unbinds the one the user taps
 * after a confirmation dialog. onCreate reads the list and watch id from the intent and fills the
 * RecyclerView through WatchUnbindUserListAdapter. A row click builds a ConfirmDialog, and its
 * positive button calls requestUnBindWatch with the watch id and the tapped user's id. That method
 * attaches a state listener to a new ResRequest before passing it to the watch manager model. The
 * listener shows and closes the shared loading dialog and returns to MainActivity when finishCode
 * is 10000.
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

public class WatchUnbindSingleUserActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent extra and never modified here; it may be null when the
     * extra is absent.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;
    private String watchId;

    /**
     * Shared by every request started from this screen: showDialog is handed the current value and
     * its result is stored back here.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_user_list);
        setToolbarTitle(R.string.watch_unbind_single_user);
        watchBindInfoList = getIntent().getParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST");
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        // Without the extra, the RecyclerView gets no layout manager or adapter, so the screen
        // stays empty and no unbind can be started.
        if (watchBindInfoList != null) {
            RecyclerView rvWatchBindList = (RecyclerView) findViewById(R.id.rv_watch_bind_list);
            if (rvWatchBindList != null) {
                rvWatchBindList.setLayoutManager(new LinearLayoutManager(this));
                // Nothing here changes the list after the adapter is set, so RecyclerView may skip
                // re-measuring its own size on adapter updates.
                rvWatchBindList.setHasFixedSize(true);
                rvWatchBindList.addItemDecoration(new RecyclerViewListDecoration(this, 1));
                WatchUnbindUserListAdapter adapter = new WatchUnbindUserListAdapter(this, watchBindInfoList, R.layout.watch_bind_list_item, new WatchUnbindUserListAdapter.OnWatchBindInfoClickListener() {
                    @Override
                    public void onWatchBindInfoClick(final WatchBindInfo watchBindInfo) {
                        // A fresh dialog is built on each click. watchBindInfo is final so the
                        // positive-button callback uses the id of the row that was tapped.
                        final ConfirmDialog cdUnbind = new ConfirmDialog.Builder(WatchUnbindSingleUserActivity.this)
                                .setTitle(R.string.watch_unbind_single_user)
                                .setMessage(getString(R.string.confirm_unbind_single_user))
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation is closed first; the request then
                                        // brings up its own loading dialog once it reaches the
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
     * 解绑手表的请求
     * @param watchId 手表的id
     * @param userId 用户的id
     */
    private void requestUnBindWatch(String watchId, String userId) {
        // Final because the anonymous listener below reads its state and finishCode after this
        // method has returned.
        final ResRequest rr;
        rr = new ResRequest();
        // Type 1 is the only argument that differs from the calls in the transfer-manager screen,
        // which sends 0, and the unbind-all path, which sends 2. All three go through the same
        // requestResUnBind call.
        final int type = 1;
        // Registered before requestResUnBind is called so that every state change of this request,
        // starting with Getting, reaches the listener.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The previous dialog is passed in and the returned one replaces the field, so
                    // the later closeDialog acts on the instance now showing.
                    loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindSingleUserActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    // Closed for every finished outcome, success or failure, before the result
                    // code is checked.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent(WatchUnbindSingleUserActivity.this, MainActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, if MainActivity is already in the task,
                        // the activities above it are finished, this one included, and it receives
                        // the intent through onNewIntent instead of being recreated.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // Any finishCode other than 10000 keeps the user on this screen and shows
                        // a failure dialog that is given the code.
                        RequestDialogUtil.show(WatchUnbindSingleUserActivity.this, R.string.unbind_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
    }

}
