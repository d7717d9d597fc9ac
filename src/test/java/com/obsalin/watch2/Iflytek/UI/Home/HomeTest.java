/*
 * Robolectric tests of the main screen, run against the fake server and database that AppTestBase
 * provides through the AppManager singleton. Each test stores a login, seeds the server or the
 * local database, opens MainActivity on a page, and then checks views or the next started intent.
 * With a product that has study, there are four tabs and the settings tab is at index 3. Without
 * study there are three tabs, and settings moves to index 2.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Chat.ChatActivity;
import com.obsalin.watch2.Iflytek.UI.Contacts.ContactsActivity;
import com.obsalin.watch2.Iflytek.UI.Schedule.ScheduleActivity;
import com.obsalin.watch2.Iflytek.UI.Stat.StatActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The main screen: its tabs and red dots, the home page, the switch of watches.
 */
public class HomeTest extends AppTestBase {

    /** The tab's red dot shows; the tabs are made anew when the watch list arrives. */
    private static Callable<Boolean> dotShows(final TabLayout tabs, final int tab) {
        // Each call looks the tab up again through getTabAt rather than keeping the dot view. A
        // kept view would belong to a tab thrown away when the tabs are rebuilt.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getTabAt is null past the tab count, and getCustomView is null for a tab without
                // one. A call made before the tabs exist therefore throws a NullPointerException
                // instead of returning false.
                return tabs.getTabAt(tab).getCustomView().findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE;
            }
        };
    }

    @Test
    public void theTabsCarryRedDotsForUnreadChatAndMessages() throws Exception {
        // Seeds every source of a dot before the screen opens: a second bound watch to switch to,
        // one unread chat in a group of the current watch, and one unread hardware notification.
        storeLogin();
        server.addWatch("860000000000002", "小红", "13900000002");
        server.bind(PHONE, "860000000000002", "妈妈", true);
        String groupId = server.addGroup(PHONE, WATCH_ID, "家人");
        // The unread count is written straight into the local database, so tab 0's dot comes from
        // local state rather than from a server answer.
        AppManager.getInstance().getDataBase().addGroupUnReadCount(groupId, 1);
        MsgInfo msg = new MsgInfo();
        msg.setId("1");
        msg.setType(MsgInfo.MSG_TYPE_LOW_POWER);
        msg.setCategory(MsgInfo.MSG_CATEGORY_HARDWARE);
        msg.setState(MsgInfo.MSG_STATE_UNREAD);
        AppManager.getInstance().getDataBase().addNotificationMsgList(Collections.singletonList(msg));

        MainActivity main = openMain(0);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main_activity);
        // Four tabs, because the default product keeps study. Compare the three-tab case below.
        assertEquals(4, tabs.getTabCount());
        await(dotShows(tabs, 0));
        await(dotShows(tabs, 3));
        // another watch chosen in the title's menu: the tabs are made anew and keep both dots
        openWatchMenu(main).getChildAt(2).performClick();
        assertEquals("860000000000002", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Checked at once, without await, so the rebuild that follows the switch must already
        // carry both dots.
        assertTrue(dotShows(tabs, 0).call() && dotShows(tabs, 3).call());
    }

    @Test
    public void theLearnTabIsLeftOutWhenTheWatchsProductHasNoStudy() throws Exception {
        storeLogin();
        loadWatchList();
        // the product file the start copied, with study off for the watch's product
        java.nio.file.Files.write(new java.io.File(com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst.ROOT_PATH, "projectCate.txt").toPath(),
                "[{\"factoryType\":\"yusun\",\"productType\":\"XLJ\",\"study\":false}]".getBytes("UTF-8"));
        // Opened only after the product file has study off, so the tabs are built from that value.
        MainActivity main = openMain(0);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main_activity);
        // Leaving out the learn tab shifts settings from index 3 to index 2, which the title check
        // confirms.
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.menu_setting),
                ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void theHomePageListsTheGroupsAndOpensTheirChat() throws Exception {
        storeLogin();
        // The group exists only on the server, so the home page has to fetch it; that is why the
        // test waits on the adapter count before clicking.
        String groupId = server.addGroup(PHONE, WATCH_ID, "家人");
        MainActivity main = openMain(0);
        final RecyclerView groups = (RecyclerView) main.findViewById(R.id.rv_group);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getAdapter().getItemCount() == 1;
            }
        });
        clickRow(main, R.id.rv_group, 0);
        // The chat is checked from the started intent's component and its group id extra, not from
        // a running activity.
        Intent chat = awaitNextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("INTENT_KEY_GROUP_ID"));
    }

    @Test
    public void theHomePageOpensContactsSchedulesAndStatistics() throws Exception {
        storeLogin();
        // The three shortcuts are clicked one after another on the same activity, and each
        // assertion reads the intent started by the click just before it.
        MainActivity main = openMain(0);
        click(main, R.id.tv_contacts);
        assertEquals(ContactsActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
        click(main, R.id.tv_schedule);
        assertEquals(ScheduleActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
        click(main, R.id.tv_stat);
        assertEquals(StatActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
    }
}
