/*
 * Robolectric tests of which watch MainActivity shows, checked through WatchManagerModel's current
 * id and watch list. A second watch is bound on the fake server either before the list loads or
 * after, to see the title menu switch and the timed refetch. The refetch test moves the main
 * looper's clock forward instead of waiting in real time. The track test seeds two positions two
 * days apart and reads MapModel's location list after TrackActivity opens.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Map.LocationInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Map.TrackActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Which watch is shown: switching it from the title's menu, the list kept fresh, and its track.
 */
public class WatchSwitchTest extends AppTestBase {

    /**
     * Id of the second watch; the first is the base class's WATCH_ID.
     */
    private static final String SECOND_WATCH = "860000000000002";

    @Test
    public void theTitleMenuSwitchesTheCurrentWatch() throws Exception {
        storeLogin();
        server.addWatch(SECOND_WATCH, "小红", "13900000002");
        server.bind(PHONE, SECOND_WATCH, "妈妈", true);
        loadWatchList();
        MainActivity main = openMain(0);
        // the window is sized from the menu's rows: each is laid out inside it, its name on one line
        RecyclerView rows = openWatchMenu(main);
        // Three rows: the bind entry plus the two watches.
        assertEquals(3, rows.getChildCount());
        // row 0 binds a new watch; the watches follow
        View second = rows.getChildAt(2);
        TextView name = (TextView) second.findViewById(R.id.tv_item_name);
        assertEquals("小红", name.getText().toString());
        assertTrue(name.getWidth() > 0 && name.getLayout().getLineCount() == 1);
        // The last row's bottom lies within the list's height, so no row is cut off by the window.
        assertTrue(second.getBottom() <= rows.getHeight());
        // nothing is unread, so no watch's row shows the red dot
        assertTrue(!second.findViewById(R.id.iv_item_notification).isShown());
        second.performClick();
        assertEquals(SECOND_WATCH, AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // The title is built from the new watch's name, so it changes with the switch.
        assertEquals("小红的手表", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
    }

    @Test
    public void theWatchListIsFetchedAgainEveryMinute() throws Exception {
        storeLogin();
        // The first await settles on one watch before the server changes, so a later count of two
        // can only come from a refetch.
        openMain(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().getWatchManagerModel().getWatchInfoList().size() == 1;
            }
        });
        server.addWatch(SECOND_WATCH, "小红", "13900000002");
        server.bind(PHONE, SECOND_WATCH, "妈妈", false);
        // Advancing the main looper by 61 seconds, one past a minute, runs the delayed refetch
        // without waiting in real time.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().getWatchManagerModel().getWatchInfoList().size() == 2;
            }
        });
    }

    @Test
    public void theTrackShowsTheWatchsDay() throws Exception {
        storeLogin();
        long now = System.currentTimeMillis() / 1000;
        // This point is two days old and must be left out of today's track.
        server.watchIsAt(WATCH_ID, now - 2 * 86400, "22.6000", "114.1000", 20, 1, 80);
        server.watchIsAt(WATCH_ID, now, "22.5431", "114.0579", 20, 1, 80);
        loadWatchList();
        MainActivity main = openMain(1);
        click(main, R.id.iv_track_icon);
        // The track icon's click starts TrackActivity, which awaitNextActivity returns.
        final TrackActivity track = (TrackActivity) awaitNextActivity();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the list is null until the first track answer arrives
                List<LocationInfo> points = AppManager.getInstance().getMapModel().getLocationInfoList();
                return points != null && !points.isEmpty();
            }
        });
        List<LocationInfo> points = AppManager.getInstance().getMapModel().getLocationInfoList();
        // the day's positions only
        assertEquals(1, points.size());
        assertEquals("22.5431", points.get(0).getLat());
        // With a point present, the empty hint is hidden.
        assertEquals(android.view.View.GONE, track.findViewById(R.id.tv_empty_hint).getVisibility());
    }
}
