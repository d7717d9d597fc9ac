package com.obsalin.watch2.Iflytek.Framework;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.pushclient.PushManager;
import com.iflytek.pushclient.PushReceiver;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

/**
 * Registers the push device id (did) with the server. For each message, it posts a notification
 * when the app is in the background, then updates local state by cmd.
 */
public class XPushReceiver extends PushReceiver {

    //Did控制更新的间隔时间
    private static final long DID_DELAY = (long) 5 * 60 * 1000;
    private Handler handler = new Handler();

    @Override
    protected void onBind(Context context, String did, String appId, int errorCode) {
        // The did is stored even when empty or "null", so the saved value always follows the
        // latest bind.
        SharedPreferenceUtil.commitString("did", did);
        // "null" in any letter case counts as missing. In that case push start is retried after
        // five minutes instead of sending the did to the server.
        if (did != null && !did.equals("") && !did.matches("^[Nn][Uu][Ll][Ll]$"))
            requestUpdateDid(did);
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the context kept by AppManager, because the context argument is not
                    // retained.
                    PushManager.startWork(AppManager.getInstance().getContext());
                }
            }, DID_DELAY);
        }
    }

    @Override
    protected void onUnBind(Context context, String did, String appId, int errorCode) {

    }

    @Override
    protected void onMessage(Context context, String messageId, byte[] data) {
        String msg = new String(data);
        Log.d("XPushReceiver", msg);
        JSONObject jsonObject = null;//String->JSONObject
        try {
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
            return;
        }
        String pushUserId = jsonObject.getString("userid");
        // Messages addressed to another user are dropped. A message without a userid is handled
        // for whoever is logged in.
        if (!TextUtils.isEmpty(pushUserId)) {
            if (!pushUserId.equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                return;
            }
        }
        String alertTitle = jsonObject.getString("alertTitle");//标题
        String alert = jsonObject.getString("alert");//内容
        String cmd = jsonObject.getString("cmd");

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        boolean isBackground = false;
        // The app counts as in the background when the most recent task's base intent does not
        // contain the package name. Only then is a notification posted.
        String topActivityClassName = activityManager.getRecentTasks(Integer.MAX_VALUE, 1).get(0).baseIntent.toString();
        if (!topActivityClassName.contains(packageName)) {
            isBackground = true;
        }
        // Both cmd and alert are required, and alert also supplies the request code below.
        if (cmd == null || alert == null)
            return;
        if (isBackground) {
            Intent it = new Intent(context, NotificationActionReceiver.class);
            it.putExtra("content", msg);//不要传context（会内存泄露）
            // The request code is the alert's hashCode, so messages with the same alert text share
            // one PendingIntent. FLAG_UPDATE_CURRENT makes the later content replace the earlier.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alert.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT);
            callNotify(context, alertTitle, alert, messageId, pendingIntent);
        }
        // These state updates run whether or not a notification was shown.
        switch (cmd) {
            case "bind": {
                requestGetWatchInfoList();
                requestGetAllMsg();
                break;
            }
            case "notify": {
                AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                break;
            }
            case "msg": {
                String groupId = jsonObject.getString("groupid");
                // Each msg push adds exactly one to that group's unread count.
                AppManager.getInstance().getDataBase().addGroupUnReadCount(groupId, 1);
                break;
            }
        }
    }

    @Override
    protected void onClickNotification(Context context, String messageId, String title, String message, String cmd) {

    }

    @Override
    protected void onTags(Context context, String command, String responsePackage, int errorCode) {

    }

    private void callNotify(Context context, String title, String msg, String messageId, PendingIntent pendingIntent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the identity hash of the messageId object, not of its text, so each received
        // message normally gets its own notification.
        nm.notify("XPush_BabyWatch_Notification", System.identityHashCode(messageId), builder.build());
    }


    /** 获取手表相关信息 */
    private void requestGetWatchInfoList() {
        // The listener ignores the outcome; the request is only issued.
        final ResRequest rr = new ResRequest();
        //收到相应请求的相应时执行的回调方法
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting)
                    {}
                else if (rr.isFinished()) {
                    if (rr.finishCode == 10000) {
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
    }

    /**
     * 更新did
     * @param did 推送识别码
     */
    private void requestUpdateDid(final String did) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting)
                    {}
                else if (rr.isFinished()) {
                    // Only 10000 and 10002 end the cycle. Any other finish code schedules another
                    // update of the same did five minutes later, with no cap on attempts.
                    if (rr.finishCode != 10000 && rr.finishCode != 10002) {
                        handler.postDelayed(new RefreshDidRunnable(did), DID_DELAY);
                    }
                }
            }
        });
        AppManager.getInstance().getUserModel().requestResUpdateDid(rr, did);
    }

    /**
     * Holds the did so that a delayed retry resends the same value.
     */
    private class RefreshDidRunnable implements Runnable {

        private String did;
        public RefreshDidRunnable(String did) { this.did = did; }

        @Override
        public void run() {
            requestUpdateDid(did);
        }
    }
    /** 获取所有通知 */
    private void requestGetAllMsg() {
        // The outcome is ignored here as well.
        final ResRequest rr = new ResRequest();
        //收到相应请求的相应时执行的回调方法
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting)
                    {}
                else if (rr.isFinished())
                    {}
            }
        });
        AppManager.getInstance().getConfigState().requestResGetAllMsg(rr);
    }
}
