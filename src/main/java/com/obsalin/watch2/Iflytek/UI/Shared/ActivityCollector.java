/*
 * Keeps a static list of open activities in the order they were added. The last one added counts
 * as the top, and all of them can be finished at once.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的界面，BaseActivity 创建时加入、销毁时移除
 */
public class ActivityCollector {

    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * The one opened last, or null when none is open.
     */
    public static Activity getTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * Iterates over a copy so the list can change during the loop, skips activities that are
     * already finishing, and then empties the list.
     */
    public static void removeAll() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
