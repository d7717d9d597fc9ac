/*
 * Passes a click on to onNoDoubleClick only when at least MIN_CLICK_DELAY_TIME ms have passed
 * since the last passed click, using the monotonic elapsed-real-time clock.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上次有效点击不足 1 秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts one delay in the past so the first click always passes; a click at 500 ms sees a gap
     * of 1500.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks leave lastClickTime alone: of clicks at 0, 600 and 1000 ms, the first and
        // third pass.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
