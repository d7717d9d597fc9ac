/*
 * Lets the user change the password with two password fields, each with a show/hide toggle, a
 * toolbar confirm icon and one change request. Pressing the confirm icon runs modifyPassword,
 * which checks the old password and then the new one, and stops at the first rule that fails with
 * a check dialog. Only when both pass does requestModifyPassword encrypt both values with
 * Encode.encryptUseDES3 and hand them to the user model. A listener on the ResRequest drives the
 * shared loadingDialog field. On finish code 10000 it shows a success toast and closes the
 * activity; any other code shows a failure dialog with that code.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.Encode;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class UserModifyPasswordActivity extends BaseActivity {
    private EditText etOldPassword;
    private EditText etNewPassword;
    private ImageView ivOldPasswordVisibility;
    private ImageView ivNewPasswordVisibility;

    /**
     * Kept across requests so that LoadingDialogUtil.showDialog receives the dialog it returned
     * last time, and closeDialog closes that same one.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_password_activity);
        setToolbarTitle(R.string.edit_password);

        // The confirm icon is set visible and wired to modifyPassword only when the layout
        // provides it; otherwise nothing in this class calls modifyPassword.
        ImageView ivConfirm = findViewById(R.id.iv_toolbar_next_step);

        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        ivOldPasswordVisibility = findViewById(R.id.iv_old_password_visibility);
        ivNewPasswordVisibility = findViewById(R.id.iv_new_password_visibility);

        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyPassword();
                }
            });
        }
    }

    // 旧密码可见
    public void onClickIvOldPasswordVisibility(View view) {
        // The clicked view's selected state means the password is shown. A selected view switches
        // the field back to hidden text and clears the icon's selection, and an unselected view
        // shows the text and selects the icon, so each click flips the state. The public void
        // (View) signature is the form an android:onClick layout attribute calls, and nothing in
        // this class registers it.
        if (view.isSelected()) {
            etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码不可见
            etOldPassword.setSelection(etOldPassword.length());    // 让光标自动移动到结尾
            ivOldPasswordVisibility.setSelected(false);
        } else {
            etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码可见
            etOldPassword.setSelection(etOldPassword.length());    // 让光标自动移动到结尾
            ivOldPasswordVisibility.setSelected(true);
        }
    }

    // 新密码可见
    public void onClickIvNewPasswordVisibility(View view) {
        // Same toggle as the old-password one, applied to the new-password field and its icon.
        if (view.isSelected()) {
            etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码不可见
            etNewPassword.setSelection(etNewPassword.length());    // 让光标自动移动到结尾
            ivNewPasswordVisibility.setSelected(false);
        } else {
            etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);   // 密码可见
            etNewPassword.setSelection(etNewPassword.length());    // 让光标自动移动到结尾
            ivNewPasswordVisibility.setSelected(true);
        }
    }

    // 修改密码
    private void modifyPassword() {
        // Both fields are read up front, but the new password is checked only after the old one
        // passes all three rules, so each press shows at most one dialog.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {                           //密码不能为空
            RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.empty_old_password);
        } else if (!InputCheck.isEnglishOrNumber(oldPassword)) {        //密码只能是英文或数字
            RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.old_password_must_be_english_number);
        } else if (oldPassword.length() < 6 || oldPassword.length() > 16) {
            RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.old_password_must_within_6_16);
        } else {
            if (TextUtils.isEmpty(newPassword)) {                           //密码不能为空
                RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.empty_new_password);
            } else if (!InputCheck.isEnglishOrNumber(newPassword)) {        //密码只能是英文或数字
                RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.new_password_must_be_english_number);
            } else if (newPassword.length() < 6 || newPassword.length() > 16) {
                RequestDialogUtil.showCheck(UserModifyPasswordActivity.this, R.string.new_password_must_within_6_16);
            } else {
                // Receives the raw text; encryption happens inside requestModifyPassword.
                requestModifyPassword(oldPassword, newPassword);
            }
        }
    }

    // Request
    private void requestModifyPassword(final String oldPassword, final String newPassword) {
        // A new ResRequest for each press, so its listener sees only this request's state.
        final ResRequest rr = new ResRequest();
        // Both passwords are encrypted with the same key, and the user model receives only the
        // encrypted strings.
        String oldPwd = Encode.encryptUseDES3(oldPassword, "DES3_KEY_PLACEHOLDER");
        String newPwd = Encode.encryptUseDES3(newPassword, "DES3_KEY_PLACEHOLDER");
        // Attached before the request is handed to the user model, so any state change raised
        // during that call already reaches this listener.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // Passes the current dialog in and stores whatever showDialog returns back
                    // into the shared field.
                    loadingDialog = LoadingDialogUtil.showDialog(UserModifyPasswordActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    // The dialog is closed on every finished outcome before the finish code is
                    // examined.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // 10000 is the only code treated as success; every other finish code goes to
                    // the failure dialog together with the code.
                    if (rr.finishCode == 10000) {
                        Toast.makeText(UserModifyPasswordActivity.this, R.string.modify_password_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        RequestDialogUtil.show(UserModifyPasswordActivity.this, R.string.modify_password_fail, rr.finishCode);
                    }
                }
            }
        });
        // Starts the request; the outcome arrives only through the listener above.
        AppManager.getInstance().getUserModel().requestResModifyPwd(rr, oldPwd, newPwd);
    }
}
