/*
 * Runs the forgot-password flow: the user enters a phone number, asks for an SMS code, then
 * submits that code with a new password. The SMS button and the confirm icon validate the phone
 * number the same way before any request, and confirm also checks the code and password. Each
 * request gets its own ResRequest whose listener shows the shared loading dialog while Getting and
 * closes it on finish. A successful code request starts the countdown on the SMS button, and a
 * successful reset closes the screen.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.CustomCountDownTimer;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.Encode;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class UserResetPasswordActivity extends BaseActivity {

    private EditText etPhoneNumber;
    private EditText etSmsCode;
    private EditText etPassword;
    private ImageView ivPasswordVisibility;

    /**
     * Shared by both requests; each listener stores the dialog it shows here so it can close the
     * same one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Bound to the SMS button in onCreate but only started after a code request succeeds.
     */
    private CustomCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reset_password_activity);

        setToolbarTitle(R.string.forget_password);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = etPhoneNumber.getText().toString();
                String smsCode = etSmsCode.getText().toString();
                String password = etPassword.getText().toString();


                // Checks run in order and the first failure shows a dialog and stops. For example,
                // phone "1" fails the length check before the format check; code "12345" passes
                // the number check but fails the four-digit limit; password "abc12!" fails the
                // letters-and-digits check; and "abc12" fails the 6–16 length range.
                if (TextUtils.isEmpty(phoneNum)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.phone_number_cannot_be_empty);
                } else if (phoneNum.length() < 2) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.contact_phone_must_long_than_2);
                } else if (!InputCheck.isPhoneNumber(phoneNum)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.phone_number_must_be_number);
                } else if (TextUtils.isEmpty(smsCode)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.sms_code_cannot_be_empty);
                } else if (!InputCheck.isNumber(smsCode)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.sms_code_must_be_number);
                } else if (smsCode.length() > 4) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.sms_code_cannot_over_4);
                } else if (TextUtils.isEmpty(password)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.password_cannot_be_empty);
                } else if (!InputCheck.isEnglishOrNumber(password)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.password_must_be_english_number);
                } else if (password.length() < 6 || password.length() > 16) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                            R.string.password_must_within_6_16);
                } else {
                    requestResetPassword();
                }

            }
        });
        Button btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        // Created here but not started, so the SMS button stays enabled until a code request
        // succeeds.
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }


    /**
     * Takes the clicked View as its only parameter, the form used by layout onClick handlers.
     */
    public void onClickIvPhoneClearInput(View view) {
        etPhoneNumber.setText("");
    }

    /**
     * Applies only the phone checks from the confirm handler; the code and password fields are
     * ignored here.
     */
    public void onClickBtnGetSmsCode(View view) {
        String phoneNum = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                    R.string.phone_number_cannot_be_empty);
        } else if (phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                    R.string.contact_phone_must_long_than_2);
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(UserResetPasswordActivity.this,
                    R.string.phone_number_must_be_number);
        } else{
            requestGetSmsCode();
        }
    }

    /**
     * The icon's selected state tracks whether the password is visible. Clicking it swaps between
     * the hidden and visible password input types, then moves the cursor back to the end of the
     * text.
     */
    public void onClickIvPasswordVisibility(View view) {
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    /**
     * Reads the fields again at send time. The phone number and SMS code go as typed, and only the
     * password is DES3-encrypted with a fixed key string.
     */
    private void requestResetPassword() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserResetPasswordActivity.this,
                            loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // 10000 is the only finish code treated as success. Any other code is shown
                    // with a failure message that includes the code.
                    if (rr.finishCode == 10000) {
                        finish();
                    } else{
                        RequestDialogUtil.show(UserResetPasswordActivity.this, R
                                .string.reset_password_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getUserModel().requestResResetPwd(rr,
                etPhoneNumber.getText().toString(),
                etSmsCode.getText().toString(),
                Encode.encryptUseDES3(etPassword.getText().toString(),"DES3_KEY_PLACEHOLDER_24B"));
    }

    private void requestGetSmsCode() {
        final ResRequest rr = new ResRequest();
        // Unlike the reset request, this request sends the phone number DES3-encrypted with the
        // same fixed key string.
        String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(),
                "DES3_KEY_PLACEHOLDER_24B");
        String type = "3";        // 找回密码为3
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserResetPasswordActivity.this,
                            loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // The countdown starts only here, with the SMS button disabled, so a
                        // failed request leaves the button usable for a retry.
                        countDownTimer.startWithButtonDisabled();
                    } else{
                        RequestDialogUtil.show(UserResetPasswordActivity.this, R
                                .string.get_smscode_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is registered before the request is sent, so the loading dialog and the
        // result handling cover the whole request.
        AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, type);

    }


}
