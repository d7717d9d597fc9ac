/*
 * Tests the class-time screens against the server's task list for WATCH_ID. openClassTimes signs
 * in, loads the watch list, seeds one class-time task and opens the list from settings, then waits
 * until the list shows that single row; both tests start from there. The add test walks the set
 * screen through its title, time and week pickers, then waits for a second task and checks its
 * fields. The delete test opens the seeded row and waits for the task list to empty.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Class times, when the watch is quiet: listed, added with title, times and week days, deleted.
 */
public class ClassTimeTest extends AppTestBase {

    private ClassTimeActivity openClassTimes() throws Exception {
        storeLogin();
        loadWatchList();
        JSONObject classTime = new JSONObject();
        // The task goes into the server before the screen opens, so the list the screen loads
        // holds exactly this one row, which the wait below checks.
        classTime.put("id", "402");
        classTime.put("type", "1");
        classTime.put("content", "语文课");
        classTime.put("taskdatetime", "86400,88200");
        classTime.put("week", "1,3");
        classTime.put("status", "1");
        classTime.put("repeat", "1");
        server.tasks(WATCH_ID).add(classTime);
        final ClassTimeActivity classTimes = (ClassTimeActivity) openFromSettings(R.string.class_time);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 1 means the seeded task has arrived, so the delete test can click row
                // 0 safely.
                return ((RecyclerView) classTimes.findViewById(R.id.rv_classtime)).getAdapter().getItemCount() == 1;
            }
        });
        return classTimes;
    }

    @Test
    public void aClassTimeIsAddedWithItsTitleTimesAndWeekDays() throws Exception {
        ClassTimeActivity classTimes = openClassTimes();
        // The list's toolbar button opens the set screen for a new class time.
        click(classTimes, R.id.iv_toolbar_next_step);
        Activity set = awaitNextActivity();
        // a new class time has nothing to delete
        org.junit.Assert.assertFalse(set.findViewById(R.id.btn_dissolve_group).isShown());

        click(set, R.id.ll_title);
        Activity title = awaitNextActivity();
        type(title, R.id.et_classtime_title, "数学课");
        click(title, R.id.iv_toolbar_next_step);
        returnResult(title, set, 8);

        click(set, R.id.ll_time);
        Activity time = awaitNextActivity();
        click(time, R.id.iv_toolbar_next_step);
        returnResult(time, set, 7);

        click(set, R.id.ll_repeat);
        Activity week = awaitNextActivity();
        // Week row 1 is chosen, and the saved task's week is asserted as "2", so row index 1 is
        // stored as day 2.
        clickRow(week, R.id.rv_select, 1);
        click(week, R.id.iv_toolbar_next_step);
        returnResult(week, set, 0);

        click(set, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A size of 2 is the seeded task at index 0 plus the new one, which is why the new
                // task is read with get(1).
                return server.tasks(WATCH_ID).size() == 2;
            }
        });
        JSONObject saved = server.tasks(WATCH_ID).get(1);
        assertEquals("数学课", saved.getString("content"));
        assertEquals("1", saved.getString("type"));
        assertEquals("2", saved.getString("week"));
        // The time picker is confirmed without changes, yet it still yields two comma-separated
        // values, as in the seeded task.
        assertEquals(2, saved.getString("taskdatetime").split(",").length);
    }

    @Test
    public void aClassTimeIsDeleted() throws Exception {
        ClassTimeActivity classTimes = openClassTimes();
        clickRow(classTimes, R.id.rv_classtime, 0);
        Activity set = awaitNextActivity();
        click(set, R.id.btn_dissolve_group);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The seeded task was the only one, so an empty list shows the delete reached the
                // server.
                return server.tasks(WATCH_ID).isEmpty();
            }
        });
    }
}
