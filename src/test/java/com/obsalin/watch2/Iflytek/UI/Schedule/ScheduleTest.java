/*
 * Drives the schedule screens through their views and checks the outcome in the server object
 * inherited from AppTestBase. openSchedules stores a login, loads the watch list, seeds two tasks
 * for WATCH_ID and opens the schedule list, so every test starts from that list. Screen results
 * arrive asynchronously, so the tests poll with await until the server's task list or a view
 * reaches the expected state. The edit and delete steps rely on row 0 of the list and index 0 of
 * the server's task list being the same task.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The watch's schedules: list, add, edit, delete, automatic deletion, checks, and by voice.
 */
public class ScheduleTest extends AppTestBase {

    /**
     * Seeds two tasks but waits until the list holds exactly one row, so every test depends on
     * that count. Polling is needed because the list is not yet filled when the activity is
     * returned.
     */
    private ScheduleActivity openSchedules() throws Exception {
        storeLogin();
        loadWatchList();
        // The time is in Unix seconds one hour ahead, so this task lies in the future: a clock at
        // 5,000,000 ms gives 5,000 + 3,600 = 8,600.
        server.tasks(WATCH_ID).add(task("401", "0", "上学", String.valueOf(System.currentTimeMillis() / 1000 + 3600)));
        server.tasks(WATCH_ID).add(task("402", "1", "语文课", "86400,88200"));
        click(openMain(0), R.id.tv_schedule);
        // The cast holds only if the tap on tv_schedule is what opens the next activity.
        final ScheduleActivity schedules = (ScheduleActivity) awaitNextActivity();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) schedules.findViewById(R.id.rv_schedule)).getAdapter().getItemCount() == 1;
            }
        });
        return schedules;
    }

    /**
     * Builds a task in the JSON shape the server stores. Only id, type, content and taskdatetime
     * vary; week, status, repeat and creator are the same for every seeded task.
     */
    private static JSONObject task(String id, String type, String content, String dateTime) {
        JSONObject task = new JSONObject();
        task.put("id", id);
        task.put("type", type);
        task.put("content", content);
        task.put("taskdatetime", dateTime);
        task.put("week", "1,2,3,4,5");
        task.put("status", "1");
        task.put("repeat", "1");
        task.put("creator", "");
        return task;
    }

    /**
     * Reads only index 0 on each poll, so after an edit it passes only if the changed task keeps
     * first place in the server's list.
     */
    private Callable<Boolean> firstScheduleIs(final String content) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject task = server.tasks(WATCH_ID).get(0);
                return content.equals(task.getString("content"));
            }
        };
    }

    @Test
    public void aScheduleIsAdded() throws Exception {
        // After the two seeded tasks, the added one is expected to be appended as the third entry,
        // at index 2.
        ScheduleActivity schedules = openSchedules();
        click(schedules, R.id.iv_add_schedule);
        Activity set = awaitNextActivity();
        type(set, R.id.et_content, "写作业");
        click(set, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tasks(WATCH_ID).size() == 3;
            }
        });
        assertEquals("写作业", server.tasks(WATCH_ID).get(2).getString("content"));
        assertEquals("0", server.tasks(WATCH_ID).get(2).getString("type"));
    }

    @Test
    public void aScheduleIsEditedAndDeleted() throws Exception {
        // Edits and then deletes the same row. Deletion is confirmed by the server's count falling
        // from 2 to 1.
        ScheduleActivity schedules = openSchedules();
        clickRow(schedules, R.id.rv_schedule, 0);
        Activity set = awaitNextActivity();
        type(set, R.id.et_content, "去上学");
        click(set, R.id.iv_toolbar_next_step);
        await(firstScheduleIs("去上学"));

        // Row 0 now holds the edited task, so the same row opens it again for deletion.
        clickRow(schedules, R.id.rv_schedule, 0);
        set = awaitNextActivity();
        click(set, R.id.btn_delete_schedule);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tasks(WATCH_ID).size() == 1;
            }
        });
    }

    @Test
    public void automaticDeletionOfPastSchedulesIsSwitchedOn() throws Exception {
        ScheduleActivity schedules = openSchedules();
        final android.view.View toggle = schedules.findViewById(R.id.iv_toolbar_schedule);
        assertTrue(toggle.isShown());
        // the watch's settings, which the screen fetches, have arrived
        awaitRequestsAnswered();
        click(schedules, R.id.iv_toolbar_schedule);
        assertEquals(schedules.getString(R.string.auto_delete_schedule_on), dialogMessage(awaitDialog()));
        // Asserted without polling once awaitDialog returns, so the test expects the server's
        // switches string to hold '1' at index 7 by the time the dialog shows.
        assertEquals('1', server.config(WATCH_ID).getString("switches").charAt(7));
        // The toggle's selected state is polled separately because it may change after the dialog
        // appears.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toggle.isSelected();
            }
        });
    }

    @Test
    public void theScheduleScreenChecksContentTimeAndWeekdays() throws Exception {
        // Called only for its login and watch-list setup; the settings screen is then opened
        // directly with a prepared ScheduleInfo.
        openSchedules();
        ScheduleInfo schedule = new ScheduleInfo();
        // An empty week makes the weekday check fail once the content is filled in.
        schedule.setWeek("");
        Activity set = open(ScheduleSetActivity.class, new Intent().putExtra("INTENT_KEY_SCHEDULE_INFO", schedule));
        // The checks are met in order: empty content first, weekdays only after content is typed,
        // and the time last.
        assertCheck(set, R.string.schedule_content_cannot_be_empty);
        type(set, R.id.et_content, "写作业");
        assertCheck(set, R.string.repeat_schedule_must_set_weekday);
        click(set, R.id.btn_date);
        ((com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView) set.findViewById(R.id.wv_year)).setCurrentItem(0);
        assertCheck(set, R.string.schedule_cannot_before_now);
    }

    /**
     * Taps the next-step button, compares the dialog text with the given string resource and
     * dismisses the dialog so the screen is free for the next tap.
     */
    private static void assertCheck(Activity set, int message) throws Exception {
        click(set, R.id.iv_toolbar_next_step);
        assertEquals(set.getString(message), dialogMessage(awaitDialog()));
        awaitDialog().dismiss();
    }

    @Test
    public void aScheduleByVoiceEndsInTheFailureDialogWithoutTheUnderstandingService() throws Exception {
        ScheduleActivity schedules = openSchedules();
        long now = SystemClock.uptimeMillis();
        // Pressing and holding the record button starts a recording. Without a reachable
        // understanding service, the test expects it to end in the failure dialog.
        schedules.findViewById(R.id.btn_record).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper's clock by two seconds runs the callbacks the press posted
        // with a delay, as a real two-second hold would.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The release's event time of now + 2000 matches the two seconds the looper was advanced.
        schedules.findViewById(R.id.btn_record).onTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(schedules.getString(R.string.understand_fail), dialogMessage(awaitDialog()));
    }
}
