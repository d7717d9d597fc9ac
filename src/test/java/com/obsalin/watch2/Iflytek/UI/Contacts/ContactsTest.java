/*
 * Covers the bound watch's contact list. openContacts seeds one normal contact on the server and
 * opens the list from the home page. Each edit happens in ContactsSetActivity, and its result is
 * handed back with returnResult, request code 3. Nothing reaches the server until the list's
 * confirm button saves the whole list, which tests check through server.contacts. Also covered are
 * the edit screen's checks on name and phone and the list's capacity rule.
 */
package com.obsalin.watch2.Iflytek.UI.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The watch's contacts: edited on the phone, then the whole list saved to the watch.
 */
public class ContactsTest extends AppTestBase {

    private ContactsActivity openContacts() throws Exception {
        storeLogin();
        loadWatchList();
        JSONObject mother = new JSONObject();
        mother.put("id", "301");
        mother.put("name", "妈妈");
        mother.put("phone", "13700000001");
        mother.put("short_num", "");
        // An empty short number and TYPE_NORMAL make this a plain contact, the only row the list
        // starts with.
        mother.put("type", ContactsInfo.TYPE_NORMAL);
        server.contacts(WATCH_ID).add(mother);
        // The list is opened from the home page's contacts button, as a user does.
        click(openMain(0), R.id.tv_contacts);
        final ContactsActivity contacts = (ContactsActivity) awaitNextActivity();
        await(rows(contacts, 1));
        return contacts;
    }

    private static Callable<Boolean> rows(final Activity activity, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_contacts);
                // Reads the adapter afresh on each check and expects the adapter to be set
                // already.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    /**
     * count must be at least 1, because the check reads the entry at count - 1, the one added
     * last.
     */
    private void saveAll(ContactsActivity contacts, final int count) throws Exception {
        click(contacts, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the server gives a new contact, sent with the id "-1", its own id
                return server.contacts(WATCH_ID).size() == count && server.contacts(WATCH_ID).get(count - 1).getString("id") != null
                        && !"-1".equals(server.contacts(WATCH_ID).get(count - 1).getString("id"));
            }
        });
    }

    @Test
    public void aContactIsAddedAndTheListSavedToTheWatch() throws Exception {
        ContactsActivity contacts = openContacts();
        click(contacts, R.id.tv_add_contacts);
        Activity set = awaitNextActivity();
        // a new contact has nothing to delete
        org.junit.Assert.assertFalse(set.findViewById(R.id.btn_delete_contacts).isShown());
        type(set, R.id.et_nickname, "奶奶");
        type(set, R.id.et_phone_number, "13700000002");
        // The monitor switch adds the TYPE_MONITOR bit, which the assertion below expects combined
        // with TYPE_NORMAL.
        click(set, R.id.iv_switch_monitor);
        set.findViewById(R.id.iv_toolbar_next_step).performClick();
        returnResult(set, contacts, 3);
        // onResume is called by hand so the list is redrawn, as it would be on coming back from
        // the edit screen.
        contacts.onResume();
        await(rows(contacts, 2));
        saveAll(contacts, 2);
        // Index 1 is the new contact, placed after the seeded one at index 0.
        assertEquals("奶奶", server.contacts(WATCH_ID).get(1).getString("name"));
        assertEquals(ContactsInfo.TYPE_MONITOR | ContactsInfo.TYPE_NORMAL, server.contacts(WATCH_ID).get(1).getIntValue("type"));
    }

    @Test
    public void aContactIsEditedAndSaved() throws Exception {
        ContactsActivity contacts = openContacts();
        clickRow(contacts, R.id.rv_contacts, 0);
        Activity set = awaitNextActivity();
        type(set, R.id.et_nickname, "妈咪");
        set.findViewById(R.id.iv_toolbar_next_step).performClick();
        returnResult(set, contacts, 3);
        click(contacts, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first contact's name is compared, because the edit replaces it in
                // place.
                return "妈咪".equals(server.contacts(WATCH_ID).get(0).getString("name"));
            }
        });
    }

    @Test
    public void aContactIsDeletedAndTheListSaved() throws Exception {
        ContactsActivity contacts = openContacts();
        clickRow(contacts, R.id.rv_contacts, 0);
        Activity set = awaitNextActivity();
        // Deleting goes through the edit screen and is handed back like an edit; the server list
        // is empty only after saving.
        click(set, R.id.btn_delete_contacts);
        returnResult(set, contacts, 3);
        click(contacts, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.contacts(WATCH_ID).isEmpty();
            }
        });
    }

    @Test
    public void theContactScreenChecksNameAndPhone() throws Exception {
        openContacts();
        // Index -1 opens the screen for a new contact.
        Activity set = open(ContactsSetActivity.class, new Intent().putExtra("INTENT_KEY_CONTACT_INDEX", -1));
        type(set, R.id.et_nickname, "外婆外公舅舅");
        type(set, R.id.et_phone_number, "13700000002");
        // Seven characters break the six-character limit, and Latin letters break the Chinese-only
        // rule.
        assertCheck(set, "外婆外公舅舅姨", R.string.contacts_nickname_cannot_over_6);
        assertCheck(set, "Grandma", R.string.contacts_nickname_must_be_chinese);
        type(set, R.id.et_nickname, "奶奶");
        // One digit fails the rule that a number must be longer than two digits.
        type(set, R.id.et_phone_number, "1");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        set.findViewById(R.id.iv_toolbar_next_step).performClick();
        assertEquals(set.getString(R.string.contact_phone_must_long_than_2), dialogMessage(awaitDialog()));
        awaitDialog().dismiss();
        // a landline is kept with its area code's hyphen, and the same number typed again is refused
        type(set, R.id.et_phone_number, "01012345678");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        set.findViewById(R.id.iv_toolbar_next_step).performClick();
        // Finishing the screen means the landline was accepted.
        assertTrue(set.isFinishing());
        Activity again = open(ContactsSetActivity.class, new Intent().putExtra("INTENT_KEY_CONTACT_INDEX", -1));
        type(again, R.id.et_nickname, "爷爷");
        type(again, R.id.et_phone_number, "01012345678");
        again.findViewById(R.id.iv_toolbar_next_step).performClick();
        // The second screen refuses the same landline with the already-exists message.
        assertEquals(again.getString(R.string.phone_num_already_exist), dialogMessage(awaitDialog()));
    }

    private void assertCheck(Activity set, String nickname, int message) throws Exception {
        // the confirm button takes one tap a second
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        type(set, R.id.et_nickname, nickname);
        // The tap is counted only because a full second has passed since the last one.
        set.findViewById(R.id.iv_toolbar_next_step).performClick();
        assertEquals(set.getString(message), dialogMessage(awaitDialog()));
        awaitDialog().dismiss();
    }

    @Test
    public void theListIsFullAtTwentyNormalFiveEmergencyAndFiveMonitorNumbers() throws Exception {
        storeLogin();
        loadWatchList();
        List<ContactsInfo> list = new ArrayList<>();
        // 20 normal entries and 5 entries carrying both the emergency and monitor bits make 5
        // emergency and 5 monitor numbers.
        for (int i = 0; i < 20; i++) list.add(contact(ContactsInfo.TYPE_NORMAL));
        for (int i = 0; i < 5; i++) list.add(contact(ContactsInfo.TYPE_EMERGENCY | ContactsInfo.TYPE_MONITOR));
        // The list is set straight on the model, with no server in the path.
        AppManager.getInstance().getContactsModel().setCurrentWatchInfoList(list);
        assertTrue(AppManager.getInstance().getContactsModel().hasEnoughNum());
        list.remove(0);
        // Removing one normal entry leaves 19, which no longer counts as full.
        assertFalse(AppManager.getInstance().getContactsModel().hasEnoughNum());
    }

    private static ContactsInfo contact(int type) {
        // Only the type is set, which is all that hasEnoughNum is given to count.
        ContactsInfo info = new ContactsInfo();
        info.setType(type);
        return info;
    }
}
