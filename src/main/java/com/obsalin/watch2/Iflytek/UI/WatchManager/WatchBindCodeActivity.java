/*
 * Takes a bind code, typed or passed in the intent, checks it through the watch manager model and
 * routes by the result. The toolbar's next-step button checks the typed code; a code given in the
 * intent is filled in and checked at once. While the check runs, its listener shows a loading
 * dialog. It then opens WatchBindActivity as type 0 with the watch phone for 31800, or as type 1
 * with the admin phone for 31802. It shows a fixed dialog for 31801 and 31803, and a generic
 * bind_fail dialog for any other code.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

/**
 * 绑定功能，输入绑定码
 **/
public class WatchBindCodeActivity extends BaseActivity {
    private EditText etBindCode;
    /**
     * Shown and closed through LoadingDialogUtil, whose showDialog returns the dialog to keep for
     * the next call.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_bind_code_activity);
        setToolbarTitle(R.string.watch_bind_code);

        TextView tvNextStep = (TextView) findViewById(R.id.tv_toolbar_next_step);
        etBindCode = (EditText) findViewById(R.id.et_bind_code);
        tvNextStep.setVisibility(View.VISIBLE);
        tvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bindCode = etBindCode.getText().toString();
                // Trimming only decides emptiness; a code that isn't blank is sent as typed,
                // spaces included.
                if (TextUtils.isEmpty(bindCode.trim())) {
                    RequestDialogUtil.showCheck(WatchBindCodeActivity.this, R.string.watch_bindcode_input_hint);
                } else {
                    requestCheckWatch(bindCode);
                }
            }
        });
        // A code read by CaptureActivity is checked at once
        String scannedBindCode = getIntent().getStringExtra("INTENT_KEY_BIND_CODE");
        // An absent or empty extra leaves the field empty and waits for the next-step button.
        if (!TextUtils.isEmpty(scannedBindCode)) {
            etBindCode.setText(scannedBindCode);
            requestCheckWatch(scannedBindCode);
        }
    }

    /**
     * bindCode is final so that the listener forwards exactly the code that was checked.
     */
    private void requestCheckWatch(final String bindCode) {
        final ResRequest request = new ResRequest();
        request.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (request.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchBindCodeActivity.this, loadingDialog);
                } else if (request.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (request.finishCode == 31800) {
                        // Watch not bound yet: bind as admin
                        String watchPhone = (String) request.respMap.get("watchphone");
                        Intent intent = new Intent(WatchBindCodeActivity.this, WatchBindActivity.class);
                        intent.putExtra("INTENT_KEY_BIND_CODE", bindCode);
                        intent.putExtra("INTENT_KEY_WATCH_PHONE", watchPhone);
                        intent.putExtra("INTENT_KEY_BIND_TYPE", 0);
                        startActivity(intent);
                    } else if (request.finishCode == 31801) {
                        // Already bound by the current user
                        new ConfirmDialog.Builder(WatchBindCodeActivity.this)
                                .setTitle(R.string.bind_fail)
                                .setMessage(R.string.watch_was_bind_by_self_hint)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (request.finishCode == 31802) {
                        // Bound by another user: bind as guard
                        String adminPhone = (String) request.respMap.get("adminphone");
                        // No watch phone is passed here, so WatchBindActivity leaves its phone
                        // parts empty.
                        Intent intent = new Intent(WatchBindCodeActivity.this, WatchBindActivity.class);
                        intent.putExtra("INTENT_KEY_BIND_CODE", bindCode);
                        intent.putExtra("INTENT_KEY_BIND_TYPE", 1);
                        intent.putExtra("INTENT_KEY_ADMIN_PHONE", adminPhone);
                        startActivity(intent);
                    } else if (request.finishCode == 31803) {
                        // Watch does not exist
                        new ConfirmDialog.Builder(WatchBindCodeActivity.this)
                                .setTitle(R.string.bind_fail)
                                .setMessage(R.string.watch_not_exist)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // Any code other than the four handled above ends up here, with the code
                        // shown in the dialog.
                        RequestDialogUtil.show(WatchBindCodeActivity.this, R.string.bind_fail, request.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResCheckWatch(request, bindCode);
    }
}
