/*
 * Runs the account flows through their screens and checks the results in the server object and in
 * AppManager's current user. SMS flows ask for a code, poll until the server holds one for that
 * phone and type, and then type it back. Results from child screens are handed back with
 * returnResult, which is called in the order the screens were opened. Password fields are checked
 * to start masked.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ModifyNicknameActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The account's jobs, from the login screen or the profile, against the stand-in server.
 */
public class AccountTest extends AppTestBase {

    /**
     * Used only as the target of the phone change, separate from PHONE.
     */
    private static final String NEW_PHONE = "13800000002";

    /**
     * Polls until the server holds a code for the phone under the given type string. The register,
     * SMS login, reset and phone-change flows pass "1", "4", "3" and "5".
     */
    private Callable<Boolean> smsSent(final String phone, final String type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(phone, type) != null;
            }
        };
    }

    /**
     * Polls the server until the stored password for the phone matches.
     */
    private Callable<Boolean> passwordIs(final String phone, final String password) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.passwordIs(phone, password);
            }
        };
    }

    /** A password field opens hidden. */
    private static void assertHidden(Activity activity, int fieldId) {
        // A field counts as hidden when its transformation method is a
        // PasswordTransformationMethod, which masks the typed characters.
        assertTrue(((android.widget.TextView) activity.findViewById(fieldId)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void aRegisteredAccountCanLogIn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        click(login, R.id.tv_regist);
        final Activity regist = awaitNextActivity();
        assertHidden(regist, R.id.et_password);
        type(regist, R.id.et_phone_number, PHONE);
        click(regist, R.id.btn_get_sms_code);
        await(smsSent(PHONE, "1"));
        // The code typed is the one the server recorded for this phone and type.
        type(regist, R.id.et_sms_code, server.smsCode(PHONE, "1"));
        type(regist, R.id.et_password, PASSWORD);
        type(regist, R.id.et_nickname, "妈妈");
        click(regist, R.id.iv_head_img);
        Activity headImage = awaitNextActivity();
        // Row 3 of the system head images; the final assertion expects URL index 3 to be stored
        // for the user.
        clickRow(headImage, R.id.rv_headimage_system, 3);
        click(headImage, R.id.iv_toolbar_next_step);
        // Hands the chooser's result back to the registration screen under request code 18.
        returnResult(headImage, regist, 18);
        click(regist, R.id.btn_regist);
        // The registration screen finishes once the server has accepted the account, so its
        // finishing is the signal to go on.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return regist.isFinishing();
            }
        });
        // Passes the registration result back to the login screen under request code 19 before
        // logging in.
        returnResult(regist, login, 19);
        // 显示 shows the password and hides it again
        assertHidden(login, R.id.et_password);
        // Each tap toggles masking, so two taps return the field to hidden.
        click(login, R.id.iv_password_visibility);
        assertFalse(((android.widget.TextView) login.findViewById(R.id.et_password)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
        click(login, R.id.iv_password_visibility);
        assertHidden(login, R.id.et_password);

        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, awaitNextActivity().getClass());
        // The nickname entered at registration becomes the current user's name.
        assertEquals("妈妈", AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
        assertEquals(AppConstUI.SYSTEM_HEADIMAGE_URL[3], server.user(PHONE).getString("headimageurl"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCode() throws Exception {
        server.addUser(PHONE, PASSWORD, "爸爸");
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.et_password, "wrong123");
        click(login, R.id.btn_login);
        // The dialog is expected to end with the server's error code in square brackets.
        assertTrue(dialogMessage(awaitDialog()).endsWith("[10003]"));
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnythingIsSent() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        // An empty phone is refused before the password is checked.
        type(login, R.id.et_phone_number, "");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.phone_number_cannot_be_empty), dialogMessage(awaitDialog()));
        type(login, R.id.et_phone_number, PHONE);
        // "abc" has 3 characters, below the 6 to 16 the length check allows.
        type(login, R.id.et_password, "abc");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.password_must_within_6_16), dialogMessage(awaitDialog()));
    }

    @Test
    public void logInWithAnSmsCodeThenSetANewPassword() throws Exception {
        server.addUser(PHONE, PASSWORD, "爸爸");
        UserSmsCodeLoginActivity smsLogin = open(UserSmsCodeLoginActivity.class);
        type(smsLogin, R.id.et_phone_number, PHONE);
        click(smsLogin, R.id.btn_get_sms_code);
        await(smsSent(PHONE, "4"));
        type(smsLogin, R.id.et_sms_code, server.smsCode(PHONE, "4"));
        // The SMS login leads to UserSetNewPasswordActivity rather than straight to the main
        // screen.
        click(smsLogin, R.id.btn_login);
        Activity setNewPassword = awaitNextActivity();
        assertEquals(UserSetNewPasswordActivity.class, setNewPassword.getClass());
        assertHidden(setNewPassword, R.id.et_password);

        type(setNewPassword, R.id.et_password, "newpass1");
        click(setNewPassword, R.id.iv_toolbar_next_step);
        // The new password must reach the server before the main screen is expected.
        await(passwordIs(PHONE, "newpass1"));
        assertEquals(MainActivity.class, awaitNextActivity().getClass());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        server.addUser(PHONE, PASSWORD, "爸爸");
        UserSmsCodeLoginActivity smsLogin = open(UserSmsCodeLoginActivity.class);
        // The reset screen is reached from the SMS login screen's link.
        click(smsLogin, R.id.tv_forget_password);
        Activity reset = awaitNextActivity();
        assertHidden(reset, R.id.et_password);
        type(reset, R.id.et_phone_number, PHONE);
        click(reset, R.id.btn_get_sms_code);
        await(smsSent(PHONE, "3"));
        type(reset, R.id.et_sms_code, server.smsCode(PHONE, "3"));
        type(reset, R.id.et_password, "newpass2");
        click(reset, R.id.iv_toolbar_next_step);
        await(passwordIs(PHONE, "newpass2"));
    }

    @Test
    public void changeThePassword() throws Exception {
        storeLogin();
        UserInfoActivity profile = (UserInfoActivity) openFromSettings(R.string.my_account);
        // The row is found by its edit_password text rather than its position.
        clickRowWithText(profile, R.id.rv_user_info, profile.getString(R.string.edit_password));
        Activity modify = awaitNextActivity();
        assertHidden(modify, R.id.et_old_password);
        assertHidden(modify, R.id.et_new_password);
        type(modify, R.id.et_old_password, PASSWORD);
        type(modify, R.id.et_new_password, "newpass3");
        // The old password must match the server's for the change to be stored.
        click(modify, R.id.iv_toolbar_next_step);
        await(passwordIs(PHONE, "newpass3"));
    }

    @Test
    public void aTapOnTheWordBackClosesTheScreen() throws Exception {
        storeLogin();
        Activity profile = openFromSettings(R.string.my_account);
        // The tap is made on the view whose text is the back string, not on a button id.
        clickText(profile, profile.getString(R.string.back));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void changeTheAccountsPhone() throws Exception {
        storeLogin();
        UserInfoActivity profile = (UserInfoActivity) openFromSettings(R.string.my_account);
        clickRowWithText(profile, R.id.rv_user_info, profile.getString(R.string.edit_phone));
        Activity modify = awaitNextActivity();
        assertHidden(modify, R.id.et_password);
        type(modify, R.id.et_new_phone_number, NEW_PHONE);
        click(modify, R.id.btn_get_sms_code);
        await(smsSent(NEW_PHONE, "5"));
        type(modify, R.id.et_sms_code, server.smsCode(NEW_PHONE, "5"));
        type(modify, R.id.et_password, PASSWORD);
        click(modify, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The local user's phone changes only after the server has accepted the new
                // number.
                return NEW_PHONE.equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
            }
        });
        // The account, with its password, is expected to be held under the new number.
        assertTrue(server.passwordIs(NEW_PHONE, PASSWORD));
    }

    @Test
    public void changeTheNicknameFromTheProfile() throws Exception {
        storeLogin();
        UserInfoActivity profile = (UserInfoActivity) openFromSettings(R.string.my_account);
        // Row 0 of the profile opens the nickname screen.
        clickRow(profile, R.id.rv_user_info, 0);
        Activity nickname = awaitNextActivity();
        assertEquals(ModifyNicknameActivity.class, nickname.getClass());
        type(nickname, R.id.et_new_nickname, "老爸");
        click(nickname, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The nickname is stored on the server under the username field.
                return "老爸".equals(server.user(PHONE).getString("username"));
            }
        });
    }

    @Test
    public void chooseASystemHeadImageFromTheProfile() throws Exception {
        storeLogin();
        UserInfoActivity profile = open(UserInfoActivity.class);
        click(profile, R.id.ll_head_image);
        Activity headImage = awaitNextActivity();
        // Row 2 is expected to store system head image URL index 2.
        clickRow(headImage, R.id.rv_headimage_system, 2);
        click(headImage, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConstUI.SYSTEM_HEADIMAGE_URL[2].equals(server.user(PHONE).getString("headimageurl"));
            }
        });
    }

    @Test
    public void changeTheRelationToTheChild() throws Exception {
        storeLogin();
        // Loading the watch list first gives the profile a watch, so the relation is stored for
        // WATCH_ID.
        loadWatchList();
        UserInfoActivity profile = open(UserInfoActivity.class);
        clickRow(profile, R.id.rv_user_info, 1);
        Activity relation = awaitNextActivity();
        type(relation, R.id.et_custom_relation_with_child, "外公");
        click(relation, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "外公".equals(server.watch(PHONE, WATCH_ID).getString("relation"));
            }
        });
    }

    @Test
    public void clearTheCacheOfChatFilesAndStoredMessages() throws Exception {
        storeLogin();
        // A file is put in the chat temp directory, and an unread count of 2 is stored for group
        // "7", so the clear has something to remove.
        java.io.File voice = new java.io.File(AppConst.Chat_Msg_TempPath, "old.amr");
        voice.getParentFile().mkdirs();
        assertTrue(voice.createNewFile());
        AppManager.getInstance().getDataBase().addGroupUnReadCount("7", 2);
        UserInfoActivity profile = open(UserInfoActivity.class);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) profile.findViewById(R.id.rv_user_info);
        // The clear-cache row is second from last, counted back from the list's size.
        clickRow(profile, R.id.rv_user_info, rows.getAdapter().getItemCount() - 2);
        clickDialog(awaitDialog(), R.id.btn_positive);
        // Both checks run right after confirming, so the clearing is expected to finish before the
        // dialog callback returns.
        assertFalse(voice.exists());
        assertEquals(0, AppManager.getInstance().getDataBase().getUnreadCount("7"));
    }

    @Test
    public void logOutBackToTheLoginScreenWithThePhoneKept() throws Exception {
        storeLogin();
        UserInfoActivity profile = open(UserInfoActivity.class);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) profile.findViewById(R.id.rv_user_info);
        // Logout is the last row of the profile list.
        clickRow(profile, R.id.rv_user_info, rows.getAdapter().getItemCount() - 1);
        Dialog confirm = awaitDialog();
        // the dialog is as tall as what it shows
        assertTrue(confirm.getWindow().getDecorView().getHeight() < profile.getWindow().getDecorView().getHeight() / 2);
        clickDialog(confirm, R.id.btn_positive);
        Activity login = awaitNextActivity();
        assertEquals(UserLoginActivity.class, login.getClass());
        // After logout, the login screen shows the stored phone, while the current user's token is
        // emptied.
        assertEquals(PHONE, ((android.widget.EditText) login.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("", AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken());
    }

    @Test
    public void thePushDeviceIdReachesTheServer() throws Exception {
        storeLogin();
        // Only a stored login is needed: the device id reaches the server without opening any
        // screen.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.did(PHONE) != null;
            }
        });
    }
}
