package com.obsalin.watch2.Iflytek.Framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class WatchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //仅在主进程中初始化
        if (isMainProcess()) {
            AppManager.getInstance().initWithContext(getApplicationContext());
        }
    }

    /**
     * Check if the current process is the application process
     * @return true if is main process, false means current process is a child process
     */
    private boolean isMainProcess() {
        String packageName = getApplicationContext().getPackageName();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                // Components declared with their own process run under a different process name,
                // so only an exact match with the package name counts.
                if (processInfo.pid == Process.myPid() && processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
