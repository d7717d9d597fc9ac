/*
 * Robolectric tests of the message notification centre, the per-category lists, the bind request
 * flow and pushed messages. openCentre seeds two watch reports that land in two categories, so the
 * centre shows two rows. The rows and visible helpers return conditions for await that read the
 * views again on each poll. Bind requests are made as a second user would make them: by signing in
 * on the fake server and posting to its bind endpoint with OkHttp. Push tests call
 * PushManager.push after setting the recent tasks on the ActivityManager shadow, which decides
 * whether a notification is posted. A tap sends the notification's PendingIntent, and the tests
 * inspect the intent that follows.
 */
package com.obsalin.watch2.Iflytek.UI.Msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.pushclient.PushManager;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Chat.ChatActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The notification centre, answering a guardian's bind request, and pushed messages.
 */
public class MessagesTest extends AppTestBase {

    /**
     * The phone of the second user who asks to bind. Tests create that user with the shared
     * PASSWORD.
     */
    private static final String GUARDIAN_PHONE = "13800000005";

    private MsgNotificationActivity openCentre() throws Exception {
        storeLogin();
        loadWatchList();
        // Two reports in different categories, so the centre groups them into two rows; the
        // function category test below leaves one unread.
        server.watchReports(WATCH_ID, MsgInfo.MSG_TYPE_LOW_POWER, "电量低");
        server.watchReports(WATCH_ID, MsgInfo.MSG_TYPE_FENCE_ALERT, "离开学校");
        // The centre is reached through its settings entry, which is labelled with
        // message_notification.
        final MsgNotificationActivity centre = (MsgNotificationActivity) openFromSettings(R.string.message_notification);
        await(rows(centre, R.id.rv_message_notification, 2));
        return centre;
    }

    private static Callable<Boolean> rows(final Activity activity, final int listId, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is read on each poll; a list without an adapter yet would throw
                // instead of returning false.
                return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount() == count;
            }
        };
    }

    @Test
    public void theCentreShowsACategoryPerRowAndOpensItsMessages() throws Exception {
        MsgNotificationActivity centre = openCentre();
        clickRowWithText(centre, R.id.rv_message_notification, centre.getString(R.string.msg_category_function));
        Activity category = awaitNextActivity();
        // The category travels as an int extra; -1 is only the default for a missing extra.
        assertEquals(MsgInfo.MSG_CATEGORY_FUNCTION, category.getIntent().getIntExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", -1));
        await(rows(category, R.id.rv_msg, 1));
        // the category's messages are read now, the other category's not
        assertEquals(1, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount());
        final RecyclerView messages = (RecyclerView) category.findViewById(R.id.rv_msg);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // A read message hides the dot as INVISIBLE, not GONE, so the assertion names that value.
        assertEquals(View.INVISIBLE, messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_red_dot).getVisibility());
    }

    @Test
    public void allMessagesAreMarkedReadAndTheSettingsTabsDotFollows() throws Exception {
        storeLogin();
        loadWatchList();
        server.watchReports(WATCH_ID, MsgInfo.MSG_TYPE_LOW_POWER, "电量低");
        // MainActivity is built here with its controller kept, so the test can pause and resume it
        // later.
        org.robolectric.android.controller.ActivityController<MainActivity> mainController =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = mainController.get();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3, false);
        // The dot view is taken once and reused, which holds only while the tabs are not rebuilt
        // during this test.
        final View dot = ((TabLayout) main.findViewById(R.id.tab_layout_main_activity)).getTabAt(3).getCustomView().findViewById(R.id.iv_red_dot);

        MsgNotificationActivity centre = open(MsgNotificationActivity.class);
        await(rows(centre, R.id.rv_message_notification, 1));
        // The dot is awaited only after MainActivity is paused and resumed, once the centre has
        // fetched its message.
        mainController.pause().resume();
        await(visible(dot, true));

        click(centre, R.id.iv_edit_msg);
        // First the batch dialog's mark-all entry, then the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mark_all_msg_as_read).performClick();
        clickDialog(awaitDialog(), R.id.btn_positive);
        // The database count is checked at once, before the main screen is resumed again.
        assertEquals(0, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount());
        mainController.pause().resume();
        await(visible(dot, false));
    }

    private static Callable<Boolean> visible(final View view, final boolean visible) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // INVISIBLE and GONE both count as not visible, so one helper waits for the dot
                // either to appear or to go.
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        };
    }

    @Test
    public void theBatchDialogNamesItsChoicesAndClosesOnCancel() throws Exception {
        MsgNotificationActivity centre = openCentre();
        click(centre, R.id.iv_edit_msg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.tv_mark_all_msg_as_read)).length() > 0);
        assertTrue(text(dialog.findViewById(R.id.tv_delete_all_msg)).length() > 0);
        View close = dialog.findViewById(R.id.rl_close);
        // The close area's first child is its label, which must read the cancel string.
        assertEquals(centre.getString(R.string.cancel), text(((android.view.ViewGroup) close).getChildAt(0)));
        // A height above zero shows that the close row took space in the dialog's layout.
        assertTrue(close.getHeight() > 0);
        close.performClick();
        // Clicking the close area alone dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    private static String text(View view) {
        // The cast is unchecked: a view that is not a TextView throws a ClassCastException.
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void allMessagesAreDeleted() throws Exception {
        MsgNotificationActivity centre = openCentre();
        click(centre, R.id.iv_edit_msg);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_all_msg).performClick();
        clickDialog(awaitDialog(), R.id.btn_positive);
        // No message of the function category is left in the local database.
        assertEquals(null, AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(MsgInfo.MSG_CATEGORY_FUNCTION));
        // the centre opened again fetches none of them back
        MsgNotificationActivity again = open(MsgNotificationActivity.class);
        await(rows(again, R.id.rv_message_notification, 0));
        // With no rows, the empty hint is shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_empty_hint).getVisibility());
    }

    @Test
    public void theAdministratorAcceptsAGuardiansBindRequest() throws Exception {
        storeLogin();
        // The guardian is a separate server user who asks to bind WATCH_ID.
        server.addUser(GUARDIAN_PHONE, PASSWORD, "奶奶");
        requestToBind(GUARDIAN_PHONE);
        // The category activity is opened with the value 100, and the bind request fetch just
        // below fills it.
        Activity requests = open(MsgNotificationCategoryActivity.class,
                new Intent().putExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", 100));
        // The fetch is started by hand on the model after the screen opens, and the test then
        // waits for one row.
        AppManager.getInstance().getMsgModel().requestResGetBindRequest(new com.obsalin.watch2.Iflytek.Framework.ResRequest());
        await(rows(requests, R.id.rv_msg, 1));
        // The row is clicked by the pass string, and the guardian's phone must then appear among
        // the watch's bound phones.
        clickRowWithText(requests, R.id.rv_msg, requests.getString(R.string.bind_request_pass));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.boundPhones(WATCH_ID).contains(GUARDIAN_PHONE);
            }
        });
    }

    @Test
    public void theAdministratorRefusesAGuardiansBindRequest() throws Exception {
        storeLogin();
        server.addUser(GUARDIAN_PHONE, PASSWORD, "奶奶");
        requestToBind(GUARDIAN_PHONE);
        MsgNotificationActivity centre = open(MsgNotificationActivity.class);
        await(rows(centre, R.id.rv_message_notification, 1));
        // In the centre, the request takes one row, and its refuse button is clicked by its
        // string.
        clickRowWithText(centre, R.id.rv_message_notification, centre.getString(R.string.bind_request_refuse));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal is read from the server's first stored request, whose bindstate must
                // become 2.
                return server.bindRequests().get(0).getIntValue("bindstate") == 2;
            }
        });
        assertTrue(!server.boundPhones(WATCH_ID).contains(GUARDIAN_PHONE));
    }

    /** The guardian asks to bind the watch, as its own app would. */
    private void requestToBind(String phone) throws Exception {
        // A separate client carries the guardian's own token, so the request comes from that user
        // and not from the logged-in one.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        String token = server.signIn(phone).getString("token");
        // execute runs the call synchronously, and close releases the response; the answer isn't
        // checked.
        client.newCall(new okhttp3.Request.Builder().url(server.address() + "/watch/watchbind").header("token", token)
                .post(new okhttp3.FormBody.Builder().add("bindcode", WATCH_ID).add("relation", "奶奶").build()).build()).execute().close();
    }

    /** The app is in the background, as the device's recent tasks show it. */
    private void sendToBackground() {
        // A launcher package at the top of the recent tasks counts as the app not being in front.
        setRecentTask("com.android.launcher");
    }

    private void setRecentTask(String packageName) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        // Exactly one recent task is set, with the given package as its base intent's component.
        task.baseIntent = new Intent().setComponent(new ComponentName(packageName, "Main"));
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(task));
    }

    /** Pushes a message, waits for its notification and taps it. */
    private Intent pushAndTap(String json) throws Exception {
        sendToBackground();
        // The message id and the JSON payload go straight into the push path.
        PushManager.push(app, "m1", json);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Shadows.shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        List<Notification> notifications = Shadows.shadowOf(manager).getAllNotifications();
        // Sending the contentIntent acts as the tap; the intent it starts is returned.
        notifications.get(0).contentIntent.send();
        return awaitNextIntent();
    }

    @Test
    public void aPushedNotificationIsShownAndOpensTheNotificationCentre() throws Exception {
        storeLogin();
        Intent opened = pushAndTap("{\"cmd\":\"notify\",\"alertTitle\":\"手表\",\"alert\":\"电量低\"}");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // A notify push leads to MainActivity with a type extra that has it open the notification
        // centre.
        assertEquals("INTENT_VALUE_NOTIFICATION_NOTIFY", opened.getStringExtra("INTENT_KEY_NOTIFICATION_TYPE"));
    }

    @Test
    public void aPushedChatMessageCountsAsUnreadAndOpensItsGroup() throws Exception {
        storeLogin();
        String groupId = server.addGroup(PHONE, WATCH_ID, "家人");
        Intent opened = pushAndTap("{\"cmd\":\"msg\",\"alertTitle\":\"手表\",\"alert\":\"新语音\",\"groupid\":\"" + groupId + "\"}");
        // The push alone raises the group's unread count in the database to 1.
        assertEquals(1, AppManager.getInstance().getDataBase().getUnreadCount(groupId));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(groupId, opened.getStringExtra("INTENT_KEY_GROUP_ID"));
        // Opening MainActivity with the tapped intent makes it go on to start the group's chat.
        MainActivity main = open(MainActivity.class, opened);
        Intent chat = awaitNextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("INTENT_KEY_GROUP_ID"));
    }

    @Test
    public void aPushedBindRequestFetchesTheMessages() throws Exception {
        storeLogin();
        server.addUser(GUARDIAN_PHONE, PASSWORD, "奶奶");
        requestToBind(GUARDIAN_PHONE);
        // the app is in front: no notification, the messages are fetched all the same
        setRecentTask(app.getPackageName());
        // The push is sent while the app's own package is the recent task, so the test waits on
        // the model's list and not on a notification.
        PushManager.push(app, "m2", "{\"cmd\":\"bind\",\"alertTitle\":\"手表\",\"alert\":\"绑定请求\"}");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list stays null until the first fetch, hence the null check before the size.
                return AppManager.getInstance().getMsgModel().getBindRequestInfoList() != null
                        && AppManager.getInstance().getMsgModel().getBindRequestInfoList().size() == 1;
            }
        });
    }

    @Test
    public void aPushFetchesABindRequestBesideANotification() throws Exception {
        storeLogin();
        loadWatchList();
        server.addUser(GUARDIAN_PHONE, PASSWORD, "奶奶");
        requestToBind(GUARDIAN_PHONE);
        // A watch report next to the bind request, so one push leads to one unread notification as
        // well as the request.
        server.watchReports(WATCH_ID, MsgInfo.MSG_TYPE_LOW_POWER, "电量低");
        setRecentTask(app.getPackageName());
        PushManager.push(app, "m3", "{\"cmd\":\"bind\",\"alertTitle\":\"手表\",\"alert\":\"绑定请求\"}");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount() == 1;
            }
        });
        // the same answer carries the bind request
        assertTrue(AppManager.getInstance().getMsgModel().getBindRequestInfoList() != null);
        assertEquals(1, AppManager.getInstance().getMsgModel().getBindRequestInfoList().size());
    }
}
