// Stand-in for the push SDK's service-side manager. The push server can't be had here, so there
// is no connection: binding hands the app its device id through PushReceiver, a notification
// click opens the app, and the other commands are only logged.
package com.iflytek.pushclient.core.push;

import android.content.Context;
import android.content.Intent;

import com.iflytek.pushclient.util.PushLog;

public class PushManager {
    private static PushManager instance;
    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) instance = new PushManager(context);
        return instance;
    }

    public boolean initLocalServerSocket() {
        return true;
    }

    public void connect() {
        PushLog.d("PushManager", "connect: no push server here");
    }

    public void start() {
        connect();
    }

    public void heartbeat() {
    }

    public void onResume() {
    }

    public void bind(String pkgName, String appId, boolean forceBind) {
        com.iflytek.pushclient.PushManager.startWork(context, appId);
    }

    public void unbind(String pkgName, String appId) {
        context.getSharedPreferences("push_stub", 0).edit().clear().apply();
    }

    public void handleCmd(String cmd) {
        PushLog.d("PushManager", "cmd " + cmd);
    }

    public void notificationClick(String message, String appId, String msgId) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void notificationDelete(String message, String appId, String msgId) {
    }

    public void setTags(String pkgName, String appId, int cmd, String content, Object type) {
    }

    public void setPushTime(String pkgName, String appId, String json, int msgNum) {
    }

    public void pushTimeAlarm(String pkgName, String appId) {
    }

    public void setSilentTime(String pkgName, String appId, String json) {
    }
}
