/*
 * Keeps the watch list fresh by asking the model for it, and after each finished request posting
 * the same runnable again 60 seconds later. start, stop and the runnable share a generation
 * counter. If the timer is stopped or restarted while a request is still in flight, that request
 * finds the counter changed when it finishes and does not schedule another run.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.os.Handler;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

public class WatchManagerHelper {
    /**
     * A single shared instance is created at class load, and its Handler binds to the Looper of
     * the loading thread, so the class must first be used on a thread that has one.
     */
    private static WatchManagerHelper helper = new WatchManagerHelper();

    public static WatchManagerHelper getInstance() {
        return helper;
    }

    private Handler handler = new Handler();

    /**
     * Raised by each stop; a request reschedules only if the value has not changed since it
     * started.
     */
    private int timerGeneration = 0;

    /**
     * 启动60s获取一次手表列表的循环
     */
    public void startRefreshWatchListTimer() {
        // Stopping first cancels any pending post and invalidates requests in flight, so a restart
        // leaves exactly one loop.
        stopRefreshWatchListTimer();
        handler.post(refreshWatchListRunnable);
    }

    /**
     * 停止定时获取列表
     */
    public void stopRefreshWatchListTimer() {
        timerGeneration++;
        // This removes only a queued run; a request already sent is cut off by the generation bump
        // above.
        handler.removeCallbacks(refreshWatchListRunnable);
    }

    private RefreshWatchListRunnable refreshWatchListRunnable = new RefreshWatchListRunnable();

    private class RefreshWatchListRunnable implements Runnable {
        @Override
        public void run() {
            final ResRequest rr = new ResRequest();
            // Example: start leaves generation at 1; if stop raises it to 2 before this request
            // finishes, 1 != 2 and nothing is reposted.
            final int generation = timerGeneration;
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state != OurRequest.ResRequestState.Getting) {
                        if (rr.isFinished()) {
                            // With finish code 10002, a hint is shown on the top activity and the
                            // loop ends, because nothing is reposted.
                            if( rr.finishCode == 10002 ){
                                if( ActivityCollector.getTopActivity() != null) {
                                    RequestDialogUtil.show(ActivityCollector.getTopActivity(), R.string.hint, rr.finishCode);
                                }
                            }else if (generation == timerGeneration) {
                                // The next run is posted only after a request finishes, so each
                                // loop has at most one request in flight.
                                handler.postDelayed(refreshWatchListRunnable, 60000);
                            }
                        }
                    }
                }
            });

            AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
        }
    }
}
