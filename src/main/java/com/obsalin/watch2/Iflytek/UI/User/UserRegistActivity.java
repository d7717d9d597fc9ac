/*
 * Registration screen that collects a phone number, password, SMS code, nickname and head image
 * URL and sends them to the user model's register request. The code button checks the phone number
 * and calls requestGetSmsCode, which starts countDownTimer when the request succeeds. The head
 * image is chosen in UserSelectHeadImageActivity and comes back through onActivityResult under
 * request code 18. onClickBtnRegist checks every field in a fixed order and calls requestRegist.
 * On finish code 10000, requestRegist returns the phone number and the typed password to the
 * caller with RESULT_OK and closes the screen. Both requests share the loadingDialog field and
 * show a failure dialog with the finish code for any other code.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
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

/**
 * 注册
 */
public class UserRegistActivity extends BaseActivity {
    private EditText etPhoneNumber;
    private EditText etPassword;
    private EditText etNickName;
    private EditText etSmsCode;
    private ImageView ivPasswordVisibility;
    private ImageView ivHeadImage;

    /**
     * Built in onCreate around the get-code button and started only by a successful code request.
     */
    private CustomCountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;

    /**
     * Starts as the entry at index 1 of AppConstUI.SYSTEM_HEADIMAGE_URL, so registration sends
     * that image unless the picker returns another one.
     */
    private String headImageUrl = AppConstUI.SYSTEM_HEADIMAGE_URL[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_regist_activity);
        setToolbarTitle(R.string.regist);

        etPhoneNumber = findViewById(R.id.et_phone_number);
        etPassword = findViewById(R.id.et_password);
        etNickName = findViewById(R.id.et_nickname);
        etSmsCode = findViewById(R.id.et_sms_code);
        ivPasswordVisibility = findViewById(R.id.iv_password_visibility);
        ivHeadImage = findViewById(R.id.iv_headimg);

        // 获取验证码
        Button btnSmsCode = findViewById(R.id.btn_get_sms_code);
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled; a cancelled pick keeps the previous headImageUrl and
        // image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 18 matches the request code passed by onClickIvHeadImg.
                case 18: {      // 选择头像
                    // Stores the returned URL for requestRegist and loads it into the head image
                    // view with Glide; the extra key is the same one onClickIvHeadImg sends the
                    // current URL under.
                    headImageUrl = data.getStringExtra("INTENT_KEY_HEAD_IMAGE_URL");
                    Glide.with(this).load(headImageUrl).into(ivHeadImage);
                    break;
                }
                default:
                    break;
            }
        }
    }


    //清空手机号码
    public void onClickIvPhoneClearInput(View view) {
        // Clears only the phone number field.
        etPhoneNumber.setText("");
    }

    //获取验证码
    public void onClickBtnGetSmsCode(View view) {
        // Three checks in order, non-empty, at least 2 characters, then isPhoneNumber, and the
        // first failure shows its dialog and stops.
        String phoneNum = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {                      //手机号码不能为空
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.phone_number_cannot_be_empty);
        } else if (phoneNum.length() < 2) {   //长度必须>=2
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.contact_phone_must_long_than_2);
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {    // 手机号码只能是数字
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.phone_number_must_be_number);
        } else {
            requestGetSmsCode();
        }
    }

    //密码可见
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

    //选择头像
    public void onClickIvHeadImg(View view) {
        // Passes the current URL so the picker starts from the present choice.
        Intent intent = new Intent(UserRegistActivity.this, UserSelectHeadImageActivity.class);
        intent.putExtra("INTENT_KEY_HEAD_IMAGE_URL", headImageUrl);
        startActivityForResult(intent, 18);
    }

    //注册
    public void onClickBtnRegist(View view) {
        // The checks run phone, password, SMS code, then nickname, and only the first failed rule
        // is reported.
        String phoneNum = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        String nickname = etNickName.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {                      //手机号码不能为空
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.phone_number_cannot_be_empty);
        } else if (phoneNum.length() < 2) {   //长度必须>=2
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.contact_phone_must_long_than_2);
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {  //手机号码只能是数字
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.phone_number_must_be_number);
        } else if (TextUtils.isEmpty(password)) {                      //密码不能为空
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.password_cannot_be_empty);
        } else if (!InputCheck.isEnglishOrNumber(password)) {
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.password_must_be_english_number);
        } else if (password.length() < 6 || password.length() > 16) {   //长度必须在6到16之间
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.password_must_within_6_16);
        } else if (TextUtils.isEmpty(smsCode)) {                //手机验证码不能为空
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.sms_code_cannot_be_empty);
        } else if (!InputCheck.isNumber(smsCode)) {     //验证码只能是数字
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.sms_code_must_be_number);
        } else if (smsCode.length() > 4) {   //长度必须小于等于4
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.sms_code_cannot_over_4);
        } else if (TextUtils.isEmpty(nickname)) {//昵称不能为空
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.user_nickname_cannot_be_empty);
        } else if (!InputCheck.isChineseEnglishOrNumber(nickname)) {//昵称只能是汉字或字母或数字
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.user_nickname_must_be_chinese_english_number);
        } else if (nickname.length() > 12) {   //长度必须小于等于12
            RequestDialogUtil.showCheck(UserRegistActivity.this, R.string.user_nickname_cannot_over_12);
        } else {
            // requestRegist reads the fields again instead of taking the values checked here.
            requestRegist();
        }
    }

    // request
    private void requestRegist() {
        // The phone, nickname and SMS code are sent as typed, only the password is encrypted, and
        // headImageUrl is whatever the picker last returned.
        final ResRequest rr = new ResRequest();
        final String phone = etPhoneNumber.getText().toString();
        String pwd = Encode.encryptUseDES3(etPassword.getText().toString(), "DES3_KEY_PLACEHOLDER");
        String userName = etNickName.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserRegistActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        // The phone in the result is the plain number captured when the request
                        // was built.
                        intent.putExtra("INTENT_KEY_PHONE", phone);
                        // The result carries the password text read from the field when the
                        // request finishes, not the encrypted value that was sent.
                        intent.putExtra("INTENT_KEY_PASSWORD", etPassword.getText().toString());
                        // setResult comes before finish so that the caller receives the phone and
                        // password with RESULT_OK.
                        UserRegistActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        RequestDialogUtil.show(UserRegistActivity.this, R.string.regist_fail, rr.finishCode);
                    }
                }
            }
        });
        // Starts registration; the outcome is handled only in the listener above.
        AppManager.getInstance().getUserModel().requestResRegist(rr, phone, pwd, userName, headImageUrl, smsCode);
    }

    private void requestGetSmsCode() {
        final ResRequest rr = new ResRequest();
        // The number is encrypted before being handed to the user model for the code request.
        final String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER");
        final String type = "1";        // 注册为1
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserRegistActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // The countdown starts only after finish code 10000, so a failed request
                        // leaves the button usable for another try.
                        countDownTimer.startWithButtonDisabled();
                    } else {
                        RequestDialogUtil.show(UserRegistActivity.this, R.string.get_smscode_fail, rr.finishCode);
                    }
                }
            }
        });
        // Starts the code request; the timer and any error dialog are handled in the listener
        // above.
        AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, type);
    }
}
