/*
 * Drives the chat and group screens against the test server. Each test signs in with storeLogin,
 * seeds groups, members or watch messages on the server, works the screens with touches and
 * clicks, and then uses await until the server's records or the local database show the outcome.
 * openChat sets groupId, which memberCount and most tests read, so it must run before them.
 * Recording is played out by writing bytes into the file the record button chose and advancing the
 * main looper's clock between press and release.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Voice chat in a family group, and the group's members and name.
 */
public class ChatTest extends AppTestBase {

    private static final String SECOND_PHONE = "13800000003";

    private String groupId;

    /**
     * Reaches the chat as a user does, through the home page's group list. It leaves groupId set
     * to the one group it created.
     */
    private ChatActivity openChat() throws Exception {
        storeLogin();
        loadWatchList();
        groupId = server.addGroup(PHONE, WATCH_ID, "家人");
        // the home page lists the groups it fetches; a tap opens the chat
        MainActivity main = openMain(0);
        await(itemCount((RecyclerView) main.findViewById(R.id.rv_group), 1));
        clickRow(main, R.id.rv_group, 0);
        return (ChatActivity) awaitNextActivity();
    }

    /**
     * Holds once the list has an adapter and exactly count rows. The adapter check covers lists
     * that get their adapter only after a fetch.
     */
    private static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static void touch(Activity activity, int id, int action) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x = 10, y = 10 and meta state 0. The
        // event goes straight to onTouchEvent, so down and up are separate calls and time can pass
        // between them.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        activity.findViewById(id).onTouchEvent(event);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row's check box with a finger, once the list has laid the row out. */
    private static void tapBox(Activity activity, int listId, int boxId) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View box = row.findViewById(boxId);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point is the box's centre in row coordinates; for example, left 20 and width 40
            // give x = 40. The row's dispatch routes it to the box as a finger would. Only
            // position 0 is ever tapped.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, box.getLeft() + box.getWidth() / 2, box.getTop() + box.getHeight() / 2, 0));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button for two seconds while the microphone writes the given bytes. */
    private static void record(ChatActivity chat, byte[] sound) throws Exception {
        touch(chat, R.id.crb_record, MotionEvent.ACTION_DOWN);
        // The file name is read from the button's private field after the press. The bytes are
        // written there so the recording is not empty.
        Field fileName = ChatAudioRecordButton.class.getDeclaredField("fileName");
        fileName.setAccessible(true);
        File file = new File(AppConst.Chat_Msg_TempPath, (String) fileName.get(chat.findViewById(R.id.crb_record)));
        // With null nothing is written, which is the empty recording that
        // anEmptyRecordingShowsTheFailureDialog needs.
        if (sound != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sound);
            }
        }
        // Two seconds of looper time between down and up give the duration of 2 that the upload
        // test checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(chat, R.id.crb_record, MotionEvent.ACTION_UP);
    }

    @Test
    public void aGroupsChatShowsItsMessagesNewestLastAndClearsTheUnreadCount() throws Exception {
        storeLogin();
        String group = server.addGroup(PHONE, WATCH_ID, "家人");
        // watchSends returns the id of the message it adds. The later message's id is kept so its
        // order can be checked.
        server.watchSends(group, "f1", 2);
        String last = server.watchSends(group, "f2", 3);
        // Two unread messages are recorded locally beforehand, so the test can show that opening
        // the chat resets the count to 0.
        AppManager.getInstance().getDataBase().addGroupUnReadCount(group, 2);
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("INTENT_KEY_GROUP_ID", group));
        await(itemCount((RecyclerView) chat.findViewById(R.id.rv_chat_msg_list), 2));
        List<ChatMsgInfo> messages = AppManager.getInstance().getDataBase().getChatMsgList(group);
        // Index 1 holds the message sent second, so the newest is last.
        assertEquals(last, messages.get(1).getMsgId());
        assertEquals(0, AppManager.getInstance().getDataBase().getUnreadCount(group));
    }

    @Test
    public void aRecordedVoiceMessageIsUploadedSentAndShown() throws Exception {
        ChatActivity chat = openChat();
        record(chat, new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        await(itemCount((RecyclerView) chat.findViewById(R.id.rv_chat_msg_list), 1));
        JSONObject sent = server.messages(groupId).get(0);
        // The sender must be the signed-in user, and the duration must match the two seconds held
        // in record.
        assertEquals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId(), sent.getString("senderid"));
        assertEquals(2, sent.getIntValue("duration"));
        // The uploaded file is named by the message's content field, under the cloud_storage_stub
        // folder of the files directory.
        assertTrue(new File(chat.getFilesDir(), "cloud_storage_stub/" + sent.getString("content")).isFile());
    }

    @Test
    public void anEmptyRecordingShowsTheFailureDialog() throws Exception {
        ChatActivity chat = openChat();
        record(chat, null);
        // The hint is formatted with the app's name before it is compared.
        assertEquals(String.format(chat.getString(R.string.record_no_permission_hint), chat.getString(R.string.app_name)),
                dialogMessage(awaitDialog()));
        assertTrue(server.messages(groupId).isEmpty());
    }

    @Test
    public void aReceivedVoiceMessageIsDownloadedFromTheStoreBeforeItPlays() throws Exception {
        ChatActivity chat = openChat();
        // The file sits where a message whose content is f9 is looked up, so playing it finds data
        // to download.
        File stored = new File(chat.getFilesDir(), "cloud_storage_stub/f9");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(new byte[]{1, 2, 3});
        }
        String downloaded = new File(AppConst.Chat_Msg_TempPath, "f9.amr").getAbsolutePath();
        // ShadowMediaPlayer needs media info for the exact path it will be given. The values are a
        // duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded), new ShadowMediaPlayer.MediaInfo(3000, 0));
        server.watchSends(groupId, "f9", 3);
        // Runs every looper task due within 31 seconds, so a timed fetch can pick up the watch's
        // message.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_msg_list);
        await(itemCount(list, 1));
        clickRow(chat, R.id.rv_chat_msg_list, 0);
        // The tap that plays goes to the message's content view, ll_msg_content, not to the row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_msg_content).performClick();
        final String group = groupId;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The message's stored file path changes to the downloaded copy in the temp folder
                // once the download is done.
                return downloaded().equals(AppManager.getInstance().getDataBase().getChatMsgList(group).get(0).getFilePath());
            }

            private String downloaded() {
                return new File(AppConst.Chat_Msg_TempPath, "f9.amr").getAbsolutePath();
            }
        });
        assertTrue(new File(downloaded).isFile());
    }

    @Test
    public void theGroupIsRenamedFromItsSettings() throws Exception {
        ChatActivity chat = openChat();
        click(chat, R.id.iv_group_set);
        Activity settings = awaitNextActivity();
        click(settings, R.id.tv_group_name);
        Activity rename = awaitNextActivity();
        type(rename, R.id.et_group_name, "一家人");
        click(rename, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Renaming is checked on the server's group record, not on the screen.
                return "一家人".equals(server.group(groupId).getString("groupname"));
            }
        });
    }

    @Test
    public void membersAreAddedAndRemovedFromTheGroupsSettings() throws Exception {
        ChatActivity chat = openChat();
        server.addUser(SECOND_PHONE, PASSWORD, "奶奶");
        // Binding the second user to the watch, not as administrator, gives the add screen one
        // contact to select.
        server.bind(SECOND_PHONE, WATCH_ID, "奶奶", false);
        click(chat, R.id.iv_group_set);
        Activity settings = awaitNextActivity();

        click(settings, R.id.tv_add_member);
        Activity add = awaitNextActivity();
        tapBox(add, R.id.rv_watch_contact, R.id.cb_contact_select);
        click(add, R.id.iv_toolbar_next_step);
        // The server's member count goes from 2 to 3 after the add and back to 2 after the delete.
        await(memberCount(3));

        click(settings, R.id.tv_delete_member);
        Activity delete = awaitNextActivity();
        tapBox(delete, R.id.rv_group_member, R.id.cb_member_select);
        click(delete, R.id.iv_toolbar_next_step);
        await(memberCount(2));
        // The settings screen's own member list must also drop to two rows.
        await(itemCount((RecyclerView) settings.findViewById(R.id.rv_group_member), 2));
    }

    private Callable<Boolean> memberCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.group(groupId).getJSONArray("members").size() == count;
            }
        };
    }

    @Test
    public void theCreatorDissolvesTheGroup() throws Exception {
        ChatActivity chat = openChat();
        click(chat, R.id.iv_group_set);
        Activity settings = awaitNextActivity();
        click(settings, R.id.tv_exit_group);
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // When the creator confirms leaving, the server deletes the group, so it returns
                // null.
                return server.group(groupId) == null;
            }
        });
    }

    @Test
    public void aMemberWhoDidNotCreateTheGroupLeavesIt() throws Exception {
        storeLogin();
        loadWatchList();
        server.addUser(SECOND_PHONE, PASSWORD, "奶奶");
        server.bind(SECOND_PHONE, WATCH_ID, "奶奶", false);
        // The second user creates the group, so the signed-in user is only a member and sees the
        // exit wording.
        groupId = server.addGroup(SECOND_PHONE, WATCH_ID, "奶奶家");
        server.joinGroup(groupId, PHONE);
        // Fetches the groups so ChatModel knows this group before GroupSetActivity opens it.
        AppManager.getInstance().getChatModel().requestResGetGroups(new com.obsalin.watch2.Iflytek.Framework.ResRequest());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().getChatModel().getGroupInfo(groupId) != null;
            }
        });
        Activity settings = open(GroupSetActivity.class, new Intent().putExtra("INTENT_KEY_GROUP_ID", groupId));
        assertEquals(settings.getString(R.string.exit_group),
                ((android.widget.TextView) settings.findViewById(R.id.tv_exit_group)).getText().toString());
        click(settings, R.id.tv_exit_group);
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(memberCount(2));
        // The group outlives the member's leaving; only the member count drops.
        assertTrue(server.group(groupId) != null);
    }

    @Test
    public void aNewGroupIsCreatedAroundAWatch() throws Exception {
        storeLogin();
        loadWatchList();
        server.addUser(SECOND_PHONE, PASSWORD, "奶奶");
        server.bind(SECOND_PHONE, WATCH_ID, "奶奶", false);
        final MainActivity main = openMain(0);
        click(main, R.id.tv_add_group);
        Activity add = awaitNextActivity();
        click(add, R.id.ll_choose_center_watch);
        Activity choose = awaitNextActivity();
        tapBox(choose, R.id.rv_watch, R.id.cb_watch_select);
        click(choose, R.id.iv_toolbar_next_step);
        // Hands the chosen watch back to the add screen under request code 20, because the test
        // runtime does not deliver results on its own.
        returnResult(choose, add, 20);
        tapBox(add, R.id.rv_watch_contact, R.id.cb_contact_select);
        click(add, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.groups().isEmpty();
            }
        });
        // the home page lists it with its creator
        final RecyclerView groups = (RecyclerView) main.findViewById(R.id.rv_group);
        await(itemCount(groups, 1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.findViewHolderForAdapterPosition(0) != null;
            }
        });
        java.util.ArrayList<android.view.View> creator = new java.util.ArrayList<>();
        // The creator label is formatted with "爸爸", the name storeLogin gives the signed-in user,
        // and exactly one view must show it.
        groups.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(creator,
                String.format(main.getString(R.string.group_creator), "爸爸"), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, creator.size());
    }
}
