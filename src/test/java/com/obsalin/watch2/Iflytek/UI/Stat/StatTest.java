/*
 * Checks the usage statistics screen for one watch, with a conversation and 3000 steps seeded on
 * the server before the watch list loads. openStat reaches StatActivity from the main screen's
 * first tab, and each test waits for asynchronously filled views before acting. The talks test
 * deletes everything and checks that no delete control stays visible; the steps test reads the
 * step count and follows the sport list to the track screen.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Map.TrackActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Usage statistics: the child's talks with the watch, and its steps.
 */
public class StatTest extends AppTestBase {

    private StatActivity openStat() throws Exception {
        storeLogin();
        // Seeding happens before loadWatchList, so the data is already on the server when the
        // screen first asks for it.
        server.watchTalked(WATCH_ID, "今天星期几", "今天星期三");
        server.watchWalked(WATCH_ID, 3000);
        loadWatchList();
        click(openMain(0), R.id.tv_stat);
        return (StatActivity) awaitNextActivity();
    }

    @Test
    public void theWatchsTalksAreListedAndDeleted() throws Exception {
        StatActivity stat = openStat();
        final RecyclerView talks = (RecyclerView) stat.findViewById(R.id.rv_device_chat);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be null before the first response, so null counts as not
                // ready.
                return talks.getAdapter() != null && talks.getAdapter().getItemCount() > 0;
            }
        });
        click(stat, R.id.iv_delete_device_chat_msg);
        clickDialog(awaitDialog(), R.id.btn_positive);
        // Asserted right after confirming, so the list is expected to be emptied synchronously by
        // the confirmation.
        assertEquals(0, talks.getAdapter().getItemCount());
        // with nothing left to delete, the control and its word are gone
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText collects every view whose text contains the delete_all string. If none
        // is found, the loop passes with nothing to check.
        stat.getWindow().getDecorView().findViewsWithText(shown, stat.getString(R.string.delete_all), View.FIND_VIEWS_WITH_TEXT);
        for (View view : shown) {
            assertFalse(view.isShown());
        }
        assertFalse(stat.findViewById(R.id.iv_delete_device_chat_msg).isShown());
    }

    @Test
    public void theWatchsStepsAreShownAndOpenItsTrack() throws Exception {
        final StatActivity stat = openStat();
        // btn_sport switches the screen to the steps view before the runner is tapped.
        click(stat, R.id.btn_sport);
        // tapping the runner fetches the watch's report
        click(stat, R.id.iv_stat_sport);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "3000" is the step count seeded in openStat.
                return "3000".equals(((TextView) stat.findViewById(R.id.tv_walk_num)).getText().toString());
            }
        });
        // The row is found by its sport_curve text, and the assertion checks only the class of the
        // started intent.
        clickRowWithText(stat, R.id.rv_sport, stat.getString(R.string.sport_curve));
        assertEquals(TrackActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
    }
}
