/*
 * Lets the user set a new password after phone verification: the phone number and SMS code arrive
 * as intent extras, and the typed password is checked locally, DES3-encrypted and sent with them
 * in a reset request. A successful reset, like the back key, returns to MainActivity, clearing the
 * activities above it. An eye icon toggles whether the password field shows plain text.
 */
package com.obsalin.watch2.Iflytek.UI.User;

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
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.Encode;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class UserSetNewPasswordActivity extends BaseActivity {
    private EditText etPassword;
    /**
     * Its selected state records whether the password is currently shown as plain text.
     */
    private ImageView ivPasswordVisibility;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_new_password_activity);
        setToolbarTitle(R.string.set_new_password);

        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        etPassword = (EditText)findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView)findViewById(R.id.iv_password_visibility);

        // Read once and captured by the confirm handler; each request sends these values
        // unchanged.
        final String phone = getIntent().getStringExtra("INTENT_KEY_PHONE");
        final String smsCode = getIntent().getStringExtra("INTENT_KEY_SMS_CODE");

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = etPassword.getText().toString();
                // Checks run in order and stop at the first failure: empty, then non-English or
                // non-digit characters, then length outside 6 to 16. For example "abc12" (5
                // characters) is rejected, and "abc123" is accepted.
                if (TextUtils.isEmpty(psw))
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_cannot_be_empty);
                else if (!InputCheck.isEnglishOrNumber(psw))
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_must_be_english_number);
                else if ((psw.length() < 6) || (psw.length() > 16))
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_must_within_6_16);
                else
                    requestModifyPwdByPhone(phone, smsCode);
            }
        });
    }

    /**
     * Switches the field between hidden and visible password input based on the tapped view's
     * selected state, then puts the cursor at the end so typing continues after the existing text.
     */
    public void onClickIvPasswordVisibility(View view) {
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    /**
     * Shows the loading dialog while the request is in Getting and closes it once finished;
     * finishCode 10000 leads to MainActivity through onBackPressed, and any other code shows an
     * error dialog and keeps the screen open.
     */
    private void requestModifyPwdByPhone(final String phone, final String smsCode) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
                                   @Override
                                   public void onRequestStateChange() {
                                       if (rr.state == OurRequest.ResRequestState.Getting)
                                           loadingDialog = LoadingDialogUtil.showDialog(UserSetNewPasswordActivity.this, loadingDialog);
                                       else if (rr.isFinished()) {
                                           LoadingDialogUtil.closeDialog(loadingDialog);
                                           if (rr.finishCode == 10000)
                                               onBackPressed();
                                           else
                                               RequestDialogUtil.show(UserSetNewPasswordActivity.this, R.string.hint, rr.finishCode);
                                       }
                                   }
                               });
        // The password is read from the field again at send time and encrypted with a fixed key
        // string, so the reset request carries only the DES3 result, not the plain text.
        AppManager.getInstance().getUserModel().requestResResetPwd(rr, phone, smsCode, Encode.encryptUseDES3(etPassword.getText().toString(), "PLACEHOLDER_DES3_KEY_24B"));
    }

    /**
     * Back always goes to MainActivity instead of the previous screen: CLEAR_TOP with SINGLE_TOP
     * reuses an existing MainActivity instance and removes the activities above it, and finish
     * ends this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intentMain = new Intent(UserSetNewPasswordActivity.this, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentMain);
        finish();
    }
}
