/*
 * Collects a phone number and password, checks them locally, encrypts the password with triple DES
 * and sends a login request. It moves to the main screen only when the request finishes with code
 * 10000. The phone field starts out holding the current user's stored phone. The registration
 * screen, opened for result with request code 19, can return a phone and password that refill both
 * fields. A toggle switches the password field between hidden and visible input types, and the
 * back key asks for confirmation before removing all collected activities.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.Encode;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

public class UserLoginActivity extends BaseActivity {
    private EditText etPhoneNumber;//手机
    private EditText etPassword;//密码
    private ImageView ivPasswordVisibility;//密码是否可见ImageView

    /**
     * Kept between requests, so showDialog can reuse it and closeDialog closes the dialog that was
     * shown.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        // The current user info is dereferenced without a check; its phone fills the field and the
        // cursor is placed at the end.
        etPhoneNumber.setText(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
        etPhoneNumber.setSelection(etPhoneNumber.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are read, and request code 19 matches the one used in
        // onClickTvRegist.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 19: { // 注册返回
                    // Both extras are read from data without a null check, so a RESULT_OK return
                    // for code 19 must carry an intent.
                    String phone = data.getStringExtra("INTENT_KEY_PHONE");
                    String password = data.getStringExtra("INTENT_KEY_PASSWORD");

                    etPhoneNumber.setText(phone);
                    etPassword.setText(password);
                    etPhoneNumber.setSelection(etPhoneNumber.length());
                    etPassword.setSelection(etPassword.length());
                }
                break;
            }
        }
    }

    // 点击登录
    public void onClickBtnLogin(View view) {
        requestLogin();
    }

    // 点击清除输入框中的内容
    public void onClickIvPhoneClearInput(View v){
        etPhoneNumber.setText("");
    }

    // 点击设置为密码可视
    public void onClickIvPasswordVisibility(View view) {
        // The button's selected state tracks visibility: selected means visible, so a tap on a
        // selected button hides the password and clears the selection.
        if (view.isSelected()) { //如果当前是按下的
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密码不可见
            // After each input type change the cursor is put back at the end of the text.
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);//密码可见
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    // 点击注册界面 跳转到注册页面
    public void onClickTvRegist(View view) {
        Intent intentRegist = new Intent(UserLoginActivity.this, UserRegistActivity.class);
        // Request code 19 ties this launch to the case in onActivityResult that fills the fields.
        startActivityForResult(intentRegist, 19);
    }

    // 点击验证码登录 跳转到验证码登录页面
    public void onClickTvMsmCodeLogin(View view) {
        Intent intentForgetPass = new Intent(UserLoginActivity.this, UserSmsCodeLoginActivity.class);
        startActivity(intentForgetPass);
    }

    private void requestLogin() {
        final ResRequest rr = new ResRequest();

        // Checks run in order and stop at the first failure, and each failure shows its own
        // message without sending anything. The order is empty, shorter than 2 characters, then
        // InputCheck.isPhoneNumber.
        String phone = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.phone_number_cannot_be_empty);
            return;
        } else if (phone.length() < 2) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.contact_phone_must_long_than_2);
            return;
        } else if (!InputCheck.isPhoneNumber(phone)) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.phone_number_must_be_number);
            return;
        }

        // Password checks follow the same pattern, and the length must be 6 to 16 inclusive, so a
        // 5-character password fails and a 16-character one passes.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.password_cannot_be_empty);
            return;
        } else if (!InputCheck.isEnglishOrNumber(password)) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.password_must_be_english_number);
            return;
        } else if (password.length() < 6 || password.length() > 16) {
            RequestDialogUtil.showCheck(UserLoginActivity.this, R.string.password_must_within_6_16);
            return;
        }
        // 使用 des3 将文字加密
        password = Encode.encryptUseDES3(password, "DES3_KEY_PLACEHOLDER_024");

        // The stored did defaults to an empty string when none is saved; it is sent with the fixed
        // factory type, the phone and the encrypted password.
        String did = SharedPreferenceUtil.getString("did", "");
        String factoryType = "yusun";

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserLoginActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // 10000 is the only code treated as success. Any other finished code is shown
                    // in a failure dialog, and the user stays on this screen.
                    if (rr.finishCode == 10000) { // 请求登录成功
                        // 登录成功 跳转到 主界面
                        Intent intentMain = new Intent(UserLoginActivity.this, MainActivity.class);
                        startActivity(intentMain);
                        // Finishing removes the login screen from the back stack, so pressing back
                        // on the main screen does not return here.
                        UserLoginActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(UserLoginActivity.this,R.string.login_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener was registered before this call, so it is in place before the request
        // starts.
        AppManager.getInstance().getUserModel().requestResLogin(rr, phone, password, did, factoryType);

    }

    // 点击物理按键返回键 确认后使APP退出
    @Override
    public void onBackPressed() {
        new ConfirmDialog.Builder(UserLoginActivity.this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_quit)+getString(R.string.app_name)+"?")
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
                        // Confirming removes every collected activity, and that is how the app is
                        // exited from this screen; the back press is not passed to the superclass.
                        ActivityCollector.removeAll();
                    }
                })
                .show();
    }
}
