/*
 * Submits a new phone number, an SMS code and the account password to the user model's
 * update-phone request, and also offers a separate request to get an SMS code for that number.
 * onClickBtnGetSmsCode checks the number and calls requestGetSmsCode, which starts countDownTimer
 * on the code button when the request succeeds. The toolbar confirm icon checks the number, the
 * code and the password in a fixed order and calls requestModifyPhone. Both requests share the
 * loadingDialog field and report through a listener on their own ResRequest, where finish code
 * 10000 counts as success. The code request encrypts the number with Encode.encryptUseDES3, while
 * the change request encrypts only the password.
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

public class UserModifyPhoneActivity extends BaseActivity {
    private EditText etNewPhoneNumber;
    private EditText etSmsCode;
    private EditText etPassword;
    private ImageView ivPasswordVisibility;

    /**
     * Built in onCreate around the get-code button; requestGetSmsCode starts it only after finish
     * code 10000.
     */
    private CustomCountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_phone_activity);
        setToolbarTitle(R.string.modify_phone);

        // Unlike on the password screen, the confirm icon is used without a null check, so this
        // layout must provide it.
        ImageView ivConfirm = findViewById(R.id.iv_toolbar_next_step);

        etNewPhoneNumber = findViewById(R.id.et_new_phone_number);
        etSmsCode = findViewById(R.id.et_sms_code);
        etPassword = findViewById(R.id.et_password);
        ivPasswordVisibility = findViewById(R.id.iv_password_visibility);

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run phone, then SMS code, then password, and the first failure shows
                // one check dialog and stops. For example, a 5-character code that passes isNumber
                // still fails the length check with sms_code_cannot_over_4.
                String phoneNum = etNewPhoneNumber.getText().toString();
                String smsCode = etSmsCode.getText().toString();
                String password = etPassword.getText().toString();

                if (TextUtils.isEmpty(phoneNum)) {                              //手机不能为空
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.empty_phone_hint);
                } else {
                    // The length check runs before the format check, so a single character gets
                    // the length message whatever it is.
                    if (phoneNum.length() < 2) {                                //长度必须>=2
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.contact_phone_must_long_than_2);
                    } else if (!InputCheck.isPhoneNumber(phoneNum)) {     //手机号码只能是数字
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.phone_number_must_be_number);
                    } else if (TextUtils.isEmpty(smsCode)) {                        //验证码不能为空
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.empty_smscode_hint);
                    } else if (!InputCheck.isNumber(smsCode)) {                      //验证码只能是数字
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.sms_code_must_be_number);
                    } else if (smsCode.length() > 4) {                              //验证码必须小于等于4
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.sms_code_cannot_over_4);
                    } else if (TextUtils.isEmpty(password)) {
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_cannot_be_empty);
                    } else if (!InputCheck.isEnglishOrNumber(password)) {
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_must_be_english_number);
                    } else if (password.length() < 6 || password.length() > 16) {
                        RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_must_within_6_16);
                    } else {
                        // requestModifyPhone reads all three fields again itself instead of taking
                        // the values checked here.
                        requestModifyPhone();
                    }
                }
            }
        });

        // 获取验证码
        Button btnSmsCode = findViewById(R.id.btn_get_sms_code);
        // The timer is tied to this button, and the button stays usable until a code request
        // succeeds.
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    // 清空手机号码
    public void onClickIvPhoneClearInput(View view) {
        // Clears only the number; the SMS code and password fields keep their text.
        etNewPhoneNumber.setText("");
    }

    //获取验证码
    public void onClickBtnGetSmsCode(View view) {
        // Only the phone number is needed to ask for a code, and it goes through the same three
        // checks as on the confirm path.
        String phoneNum = etNewPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {                           //手机不能为空
            RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.empty_phone_hint);
        } else {
            if (phoneNum.length() < 2) {                           //长度必须>=2
                RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.contact_phone_must_long_than_2);
            } else if (!InputCheck.isPhoneNumber(phoneNum)) {  //手机号码只能是数字
                RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.phone_number_must_be_number);
            } else {
                requestGetSmsCode();
            }
        }
    }

    // 密码可见
    public void onClickIvPasswordVisibility(View view) {
        // The selected state of the clicked view means the password is shown, and each click flips
        // the field's input type and the icon's selection.
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码不可见
            etPassword.setSelection(etPassword.length());    // 让光标自动移动到结尾
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码可见
            etPassword.setSelection(etPassword.length());    // 让光标自动移动到结尾
            ivPasswordVisibility.setSelected(true);
        }
    }

    // Request
    private void requestGetSmsCode() {
        // The number is read from the field again at send time and encrypted before it reaches the
        // user model.
        final ResRequest rr = new ResRequest();
        final String phone = Encode.encryptUseDES3(etNewPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER");
        final String type = "5";       // 更换绑定手机为5

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserModifyPhoneActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // The button is disabled and counting down only after finish code 10000;
                        // any other code leaves it usable for another try.
                        countDownTimer.startWithButtonDisabled();
                    } else {
                        RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.get_smscode_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, type);
    }

    // Request
    private void requestModifyPhone() {
        // The phone number and SMS code are sent as typed, and only the password is encrypted.
        final ResRequest rr = new ResRequest();
        final String newPhone = etNewPhoneNumber.getText().toString();
        final String smsCode = etSmsCode.getText().toString();
        final String password = Encode.encryptUseDES3(etPassword.getText().toString(), "DES3_KEY_PLACEHOLDER");

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserModifyPhoneActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // Leaves the screen through onBackPressed on success, with no toast and no
                        // result set.
                        onBackPressed();
                    } else {
                        RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.modify_phone_fail, rr.finishCode);
                    }
                }
            }
        });
        // Starts the update; the outcome is handled only in the listener above.
        AppManager.getInstance().getUserModel().requestResUpdatePhone(rr, newPhone, smsCode, password);
    }
}
