/*
 * Edits a watch's main, short and second phone numbers and saves them through the watch manager
 * model. The WatchInfo comes from the saved state after a recreation and otherwise from the
 * intent. That same object is filled from the fields on save, edited on confirm and returned to
 * the caller on success. Without a WatchInfo the fields stay empty and the confirm button gets no
 * click listener.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class ModifyWatchPhoneNumberActivity extends BaseActivity {

    private EditText etPhoneNumber, etShortNumber, etMultiNumber;
    /**
     * Shared by onSaveInstanceState, the confirm listener and the result intent; edits are written
     * into this object itself.
     */
    private WatchInfo watchInfo;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_watch_phone_number);
        setToolbarTitle(R.string.watch_number);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etShortNumber = (EditText) findViewById(R.id.et_short_number);
        etMultiNumber = (EditText) findViewById(R.id.et_multi_number);
        // Saved state is checked before the intent so that text typed before a recreation is kept,
        // since onSaveInstanceState copies the fields into watchInfo.
        if (savedInstanceState != null) {
            watchInfo = (WatchInfo) savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
        } else {
            watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
        }
        if (watchInfo != null) {
            etPhoneNumber.setText(watchInfo.getWatchPhoneNum());
            etShortNumber.setText(watchInfo.getShortPhoneNum());
            etMultiNumber.setText(watchInfo.getSecondPhoneNum());
            // Puts each cursor after the text already in its field.
            etPhoneNumber.setSelection(etPhoneNumber.length());
            etShortNumber.setSelection(etShortNumber.length());
            etMultiNumber.setSelection(etMultiNumber.length());
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestModifyWatchInfo(watchInfo);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (watchInfo == null) {
            return;
        }
        // Stores the unsaved field text in watchInfo so that the restore path in onCreate refills
        // the fields with it.
        watchInfo.setWatchPhoneNum(etPhoneNumber.getText().toString());
        watchInfo.setShortPhoneNum(etShortNumber.getText().toString());
        watchInfo.setSecondPhoneNum(etMultiNumber.getText().toString());
        outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
    }

    /**
     * Checks the fields in order and stops at the first failure with a check dialog, sending
     * nothing. The main number is required. The short and second numbers may be empty, but if
     * given, each needs at least two characters and must pass InputCheck.isPhoneNumber. Example: a
     * main number of "1" fails the length check, while an empty short number is skipped.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        String phoneNum = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
            return;
        } else if (phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }
        String shortNum = etShortNumber.getText().toString();
        if (!TextUtils.isEmpty(shortNum)) {
            if (shortNum.length() < 2) {
                RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
                return;
            } else if (!InputCheck.isPhoneNumber(shortNum)) {
                RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
                return;
            }
        }
        String secondNum = etMultiNumber.getText().toString();
        if (!TextUtils.isEmpty(secondNum)) {
            if (secondNum.length() < 2) {
                RequestDialogUtil.showCheck(this, R.string.second_number_must_longer_than_2);
                return;
            } else if (!InputCheck.isPhoneNumber(secondNum)) {
                RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
                return;
            }
        }
        // watchInfo is changed before the request runs, so after a failed request it still holds
        // the new numbers.
        watchInfo.setWatchPhoneNum(phoneNum);
        watchInfo.setShortPhoneNum(shortNum);
        watchInfo.setSecondPhoneNum(secondNum);
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyWatchPhoneNumberActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // On finish code 10000 the edited WatchInfo goes back to the caller under the
                    // same key with RESULT_OK and the screen closes. Other codes show a hint
                    // dialog with the code and keep the screen open.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        RequestDialogUtil.show(ModifyWatchPhoneNumberActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });
        // The state listener is registered before this call, so the Getting state and the finish
        // are both handled.
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }
}
