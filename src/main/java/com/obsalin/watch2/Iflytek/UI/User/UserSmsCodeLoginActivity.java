/*
 * Logs a user in with a phone number and a one-time SMS code. The get-code button checks the phone
 * and sends it 3DES-encrypted with the login code type; on success it starts the countdown that
 * disables that button. The login button checks the phone and the code, then sends both as typed
 * along with the stored "did" value. Both requests share one loading dialog field, which is shown
 * while a request is Getting and closed when it finishes. A successful login clears the collected
 * activities and opens UserSetNewPasswordActivity with the phone and the code.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.UI.Shared.CustomCountDownTimer;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.Encode;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

/**
 * 验证码登录：登录后可以用同一个验证码设置新密码（UserSetNewPasswordActivity，返回即跳过）；
 * 忘记密码时从这里进入找回密码
 */
public class UserSmsCodeLoginActivity extends BaseActivity {

    // 登录用的短信验证码类型
    private static final String SMS_CODE_TYPE_LOGIN = "4";

    private EditText etPhoneNumber;
    private EditText etSmsCode;
    /**
     * Shared by both requests; showDialog receives the previous instance and its result replaces
     * it, so closeDialog always gets the latest one.
     */
    private LoadingDialog loadingDialog;
    private CustomCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sms_code_login_activity);
        setToolbarTitle(R.string.sms_code_login);

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        Button btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        // The timer drives the get-code button and is started only after a code request succeeds.
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    /**
     * The phone checks of the other account screens; 0 when the phone passes.
     */
    private int checkPhone(String phone) {
        // The checks run in order and the first failure wins: "" gives the empty message, "1"
        // gives the length message, and a longer text is then passed to InputCheck.
        if (TextUtils.isEmpty(phone)) {
            return R.string.phone_number_cannot_be_empty;
        } else if (phone.length() < 2) {
            return R.string.contact_phone_must_long_than_2;
        } else if (!InputCheck.isPhoneNumber(phone)) {
            return R.string.phone_number_must_be_number;
        }
        // 0 means no error; every other return value is a string resource id handed to showCheck.
        return 0;
    }

    public void onClickBtnGetSmsCode(View view) {
        int error = checkPhone(etPhoneNumber.getText().toString());
        if (error != 0) {
            RequestDialogUtil.showCheck(this, error);
        } else {
            requestGetSmsCode();
        }
    }

    public void onClickBtnLogin(View view) {
        String smsCode = etSmsCode.getText().toString();
        // The phone is checked before the code, so an empty code is reported only once the phone
        // passes.
        int error = checkPhone(etPhoneNumber.getText().toString());
        if (error != 0) {
            RequestDialogUtil.showCheck(this, error);
        } else if (TextUtils.isEmpty(smsCode)) {
            RequestDialogUtil.showCheck(this, R.string.sms_code_cannot_be_empty);
        } else if (!InputCheck.isNumber(smsCode)) {
            RequestDialogUtil.showCheck(this, R.string.sms_code_must_be_number);
        } else if (smsCode.length() > 4) {
            RequestDialogUtil.showCheck(this, R.string.sms_code_cannot_over_4);
        } else {
            requestSmsCodeLogin();
        }
    }

    // 忘记密码
    public void onClickTvForgetPassword(View view) {
        startActivity(new Intent(this, UserResetPasswordActivity.class));
    }

    private void requestGetSmsCode() {
        final ResRequest rr = new ResRequest();
        // The phone is encrypted before it is sent; Encode returns "" if encryption fails, and
        // that value is sent as it is.
        String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER_024");
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Called on every state change of this request: Getting shows the dialog, and any
                // finished state closes it before the result is handled.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserSmsCodeLoginActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finishCode 10000 counts as success; any other code is shown with the
                    // failure message.
                    if (rr.finishCode == 10000) {
                        countDownTimer.startWithButtonDisabled();
                    } else {
                        RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.get_smscode_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, SMS_CODE_TYPE_LOGIN);
    }

    private void requestSmsCodeLogin() {
        final ResRequest rr = new ResRequest();
        // Phone and code are read once, when the request is built, so the listener passes on the
        // values that were sent even if the fields are edited later.
        final String phone = etPhoneNumber.getText().toString();
        final String smsCode = etSmsCode.getText().toString();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserSmsCodeLoginActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // the login screen is left behind; setting a new password may be skipped
                        ActivityCollector.removeAll();
                        Intent intent = new Intent(UserSmsCodeLoginActivity.this, UserSetNewPasswordActivity.class);
                        intent.putExtra("INTENT_KEY_PHONE", phone);
                        intent.putExtra("INTENT_KEY_SMS_CODE", smsCode);
                        startActivity(intent);
                    } else {
                        RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.login_fail, rr.finishCode);
                    }
                }
            }
        });
        // The "did" value comes from shared preferences and is "" when it has never been stored.
        AppManager.getInstance().getUserModel().requestResSmsCodeLogin(rr, phone, smsCode,
                SharedPreferenceUtil.getString("did", ""));
    }
}
