/*
 * Lets the user create or edit one contact of the current watch's contact list, with three
 * authority switches: normal, emergency and monitor. onCreate reads the contact index from the
 * intent, fetches the ContactsInfo and the normal-contact limit from AppManager, and initView
 * fills the fields and switches from that object. The switch handlers check the limits against the
 * model's shared list, leaving out the entry at contactIndex. saveContacts validates the form,
 * writes into contactsInfo, appends it to the list when new, and finishes with RESULT_OK.
 * requestSaveContacts and requestDeleteContacts send the change through a ResRequest and track its
 * state with a loading dialog.
 */
package com.obsalin.watch2.Iflytek.UI.Contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.NoDoubleClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

import java.util.List;

/**
 * 联系人界面
 */

public class ContactsSetActivity extends BaseActivity {
    /**
     * Shared by both request methods; each show call is passed the current dialog and the returned
     * one is stored here, so the later close call closes that same dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Position of the contact in the current watch list, or -1 when the intent carries no index.
     * Every limit and duplicate check skips this position, so an edited contact is not counted
     * against its own saved values.
     */
    private int contactIndex;
    private ContactsInfo contactsInfo;
    /**
     * Cap on contacts with normal authority, taken from the watch skin model. The emergency and
     * monitor caps are fixed at 5 in their checks.
     */
    private int maxNormalContactsNum;
    private EditText etNickname;
    private EditText etPhoneNumber;
    private EditText etShortNumber;
    private ImageView ivEmergency;
    private ImageView ivNormal;
    private ImageView ivMonitor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_set_activity);

        // A missing extra defaults to -1, which initView treats as creating a contact and
        // saveContacts treats as a new list entry.
        contactIndex = getIntent().getIntExtra("INTENT_KEY_CONTACT_INDEX", -1);
        contactsInfo = AppManager.getInstance().getContactsModel().getCurrentContactInfo(contactIndex);

        // Needs the activity as a Context; read once here, then used by checkNormal and the
        // full-list hint.
        maxNormalContactsNum = AppManager.getInstance().getWatchSkinModel().getMaxContactsNum(this);

        initView();
    }

    private void initView() {
        // A negative index gets the create title and keeps the delete button in its layout state;
        // any other index shows the delete button.
        if (contactIndex < 0) {
            setToolbarTitle(R.string.create_contacts);
        } else {
            setToolbarTitle(R.string.edit_contacts);
            findViewById(R.id.btn_delete_contacts).setVisibility(View.VISIBLE);
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            // Saving runs through NoDoubleClickListener, so a fast second tap should not save
            // twice.
            ivConfirm.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    saveContacts();
                }
            });
        }

        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etShortNumber = (EditText) findViewById(R.id.et_short_number);
        // Only non-empty stored values are copied in, and the cursor is put at the end so typing
        // appends.
        if (!TextUtils.isEmpty(contactsInfo.getName())) {
            etNickname.setText(contactsInfo.getName());
            etNickname.setSelection(etNickname.length());
        }
        if (!TextUtils.isEmpty(contactsInfo.getPhone())) {
            etPhoneNumber.setText(contactsInfo.getPhone());
            etPhoneNumber.setSelection(etPhoneNumber.length());
        }
        if (!TextUtils.isEmpty(contactsInfo.getShortNumber())) {
            etShortNumber.setText(contactsInfo.getShortNumber());
            etShortNumber.setSelection(etShortNumber.length());
        }

        // A switch's on/off state is its view's selected flag; saveContacts later reads these
        // flags back as the contact's authorities.
        ivNormal = (ImageView) findViewById(R.id.iv_switch_normal);
        if (ivNormal != null) {
            ivNormal.setSelected(contactsInfo.isHaveAuthorityNormal());
        }

        ivEmergency = (ImageView) findViewById(R.id.iv_switch_emergency);
        if (ivEmergency != null) {
            ivEmergency.setSelected(contactsInfo.isHaveAuthorityEmergency());
        }

        ivMonitor = (ImageView) findViewById(R.id.iv_switch_monitor);
        if (ivMonitor != null) {
            ivMonitor.setSelected(contactsInfo.isHaveAuthorityMonitor());
        }
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that is not empty, not a lone "+", and fails isPhoneNumber is replaced
                // by its filtered form with the cursor at the end. Calling setText here fires this
                // watcher again on the new text.
                if (!InputCheck.isPhoneNumber(s.toString()) && !TextUtils.isEmpty(s.toString()) && !TextUtils.equals(s.toString(), "+")) {
                    String phone = InputCheck.phoneNumFilter(s.toString());
                    etPhoneNumber.setText(phone);
                    etPhoneNumber.setSelection(phone.length());
                }
            }
        });
        etShortNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same filtering as the phone field, applied to the short number.
                if (!InputCheck.isPhoneNumber(s.toString()) && !TextUtils.isEmpty(s.toString()) && !TextUtils.equals(s.toString(), "+")) {
                    String number = InputCheck.phoneNumFilter(s.toString());
                    etShortNumber.setText(number);
                    etShortNumber.setSelection(number.length());
                }
            }
        });
    }

    public void onClickIvSwitchNormal(View view) {
        // A limit check runs only when turning the switch on; when the limit is reached a hint
        // shows the maximum, formatted into the string. Turning it off is never blocked.
        if (!view.isSelected() && checkNormal()) {
            String hint = String.format(getString(R.string.normal_number_full_hint), maxNormalContactsNum);
            RequestDialogUtil.showCheck(this, hint);
        } else {
            // Turning normal on or off always clears emergency, so the two cannot both be selected
            // by tapping.
            view.setSelected(!view.isSelected());
            if (ivEmergency.isSelected()) {
                ivEmergency.setSelected(false);
            }
        }
    }

    public void onClickIvSwitchEmergency(View view) {
        // Turning emergency on is refused when five other contacts already have it, for example
        // five others gives 5 + 1 = 6 > 5.
        if (!view.isSelected() && checkEmergency()) {
            RequestDialogUtil.showCheck(this, R.string.emergency_number_cannot_above_5);
        } else {
            // Toggles emergency and clears normal, keeping the two switches exclusive.
            view.setSelected(!view.isSelected());
            if (ivNormal.isSelected()) {
                ivNormal.setSelected(false);
            }
        }
    }

    public void onClickIvSwitchMonitor(View view) {
        // Unlike the other two switches, checkMonitor runs whether the switch is on or off, and
        // monitor is not tied to the other switches.
        if (checkMonitor()) {
            RequestDialogUtil.showCheck(this, R.string.monitor_number_cannot_above_5);
        } else {
            view.setSelected(!view.isSelected());
        }
    }

    public void onClickBtnDeleteContacts(View view) {
        // Removes the contact only from the in-memory list and returns RESULT_OK; no request is
        // sent from here.
        AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().remove(contactsInfo);
        setResult(RESULT_OK, null);
        finish();
    }

    // 检查普通联系人是否已经设置满了
    private boolean checkNormal() {
        List<ContactsInfo> list = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();

        int num = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Counts normal-authority contacts other than this one; a null list counts as
                // zero.
                if (i != contactIndex && list.get(i).isHaveAuthorityNormal()) num++;
            }
        }

        // True when adding this contact would exceed the cap, for example a cap of 10 with 10
        // others gives 11 > 10.
        return (num + 1) > maxNormalContactsNum;
    }

    // 检查紧急联系人是否已经设置满了
    private boolean checkEmergency() {
        List<ContactsInfo> list = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();

        int num = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i != contactIndex && list.get(i).isHaveAuthorityEmergency()) num++;
            }
        }

        // Fixed cap of 5 emergency contacts besides this one's slot, for example four others gives
        // 5 > 5, which is false, so the switch may be turned on.
        return (num + 1) > 5;
    }

    // 检查实时监听联系人是否已经设置满了
    private boolean checkMonitor() {
        List<ContactsInfo> list = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();

        int num = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i != contactIndex && list.get(i).isHaveAuthorityMonitor()) num++;
            }
        }

        // Same fixed cap of 5, for monitor contacts.
        return (num + 1) > 5;
    }

    private boolean isNumRepeat(String phoneNum) {
        List<ContactsInfo> list = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Compares exact strings, so the caller must pass the number in the same stored
                // form as the list entries.
                if (i != contactIndex && list.get(i).getPhone().equals(phoneNum)) return true;
            }
        }

        return false;
    }

    /**
     * Validates in a fixed order and stops at the first failure, showing one dialog: nickname,
     * then phone, then optional short number, then at least one switch. Only after every check
     * passes are the fields written, so a rejected save leaves contactsInfo unchanged. The result
     * stays in the local list; no request is sent.
     */
    private void saveContacts() {
        String nickname = etNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_be_empty);
            return;
        } else if (!InputCheck.isChinese(nickname)) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_must_be_chinese);
            return;
        } else if (nickname.length() > 6) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_over_6);
            return;
        }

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
        } else if (isNumRepeat(InputCheck.addBreakForLandlineNumber(phoneNum))) {
            RequestDialogUtil.showCheck(this, R.string.phone_num_already_exist);
            return;
        } else {
            // A landline number gets its area code's hyphen, the form it is stored in and the
            // duplicate check compares.
            phoneNum = InputCheck.addBreakForLandlineNumber(phoneNum);
        }
        String shortNum = etShortNumber.getText().toString();
        if (!TextUtils.isEmpty(shortNum)) {
            if (shortNum.length() < 2) {
                RequestDialogUtil.showCheck(this, R.string.short_number_must_long_than_2);
                return;
            } else if (!InputCheck.isPhoneNumber(shortNum)) {
                RequestDialogUtil.showCheck(this, R.string.short_number_must_be_number);
                return;
            }
        }
        // Applied whether or not a short number was entered, so an empty field is also passed
        // through the formatter.
        shortNum = InputCheck.addBreakForLandlineNumber(shortNum);

        // At least one of the three authorities must be selected.
        if (!ivEmergency.isSelected() && !ivNormal.isSelected() && !ivMonitor.isSelected()) {
            RequestDialogUtil.showCheck(this, R.string.please_select_auth);
            return;
        }

        contactsInfo.setName(nickname);
        contactsInfo.setPhone(phoneNum);
        contactsInfo.setShortNumber(shortNum);
        contactsInfo.setIsHaveAuthorityEmergency(ivEmergency.isSelected());
        contactsInfo.setIsHaveAuthorityNormal(ivNormal.isSelected());
        contactsInfo.setIsHaveAuthorityMonitor(ivMonitor.isSelected());

        // Only a new contact is appended; an edited one is changed through the contactsInfo object
        // fetched in onCreate.
        if (contactIndex == -1) { // 添加新的联系人
            AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().add(contactsInfo);
        }
        setResult(RESULT_OK, null);
        finish();
    }

    // 保存联系人
    private void requestSaveContacts() {
        // Runs the same checks as saveContacts except the duplicate-number check, and it stores
        // the numbers without landline formatting. The contact is changed before the request is
        // sent, so a failed request still leaves the new values in contactsInfo.
        String nickname = etNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_be_empty);
            return;
        } else if (!InputCheck.isChinese(nickname)) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_must_be_chinese);
            return;
        } else if (nickname.length() > 6) {
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_over_6);
            return;
        }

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
                RequestDialogUtil.showCheck(this, R.string.short_number_must_long_than_2);
                return;
            } else if (!InputCheck.isPhoneNumber(shortNum)) {
                RequestDialogUtil.showCheck(this, R.string.short_number_must_be_number);
                return;
            }
        }

        if (!ivEmergency.isSelected() && !ivNormal.isSelected() && !ivMonitor.isSelected()) {
            RequestDialogUtil.showCheck(this, R.string.please_select_auth);
            return;
        }

        contactsInfo.setName(nickname);
        contactsInfo.setPhone(phoneNum);
        contactsInfo.setShortNumber(shortNum);
        contactsInfo.setIsHaveAuthorityEmergency(ivEmergency.isSelected());
        contactsInfo.setIsHaveAuthorityNormal(ivNormal.isSelected());
        contactsInfo.setIsHaveAuthorityMonitor(ivMonitor.isSelected());

        // The listener is added before the request is handed to the model, so the first state
        // change is not missed.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Getting shows the loading dialog. Any finished state closes it, and finishCode
                // 10000 closes the screen without setting a result; any other code shows the save
                // failure with that code.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ContactsSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        ContactsSetActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ContactsSetActivity.this, R.string.save_contacts_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getContactsModel().requestResSaveContacts(rr, contactsInfo);
    }

    // 删除联系人
    private void requestDeleteContacts() {
        // Same state handling as the save request: code 10000 closes the screen, any other
        // finished code shows the delete failure.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ContactsSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        ContactsSetActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ContactsSetActivity.this, R.string.delete_contacts_fail, rr.finishCode);
                    }
                }
            }
        });
        // Deletion is sent by the contact's id, not by its list position.
        AppManager.getInstance().getContactsModel().requestResDeleteContacts(rr, contactsInfo.getId());
    }
}
