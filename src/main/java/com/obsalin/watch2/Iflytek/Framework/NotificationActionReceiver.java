/*
 * Handles taps on app notifications. It clears every notification, then acts only when a login
 * token is present. It parses the intent's "content" extra as JSON and reads its "cmd" field. It
 * then opens a screen chosen by that command and by whether a MainActivity is currently in
 * ActivityCollector's list. When MainActivity is not running, the target is passed to it as intent
 * extras so it can route after launch.
 */
package com.obsalin.watch2.Iflytek.Framework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.UI.Chat.ChatActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before the token check, so notifications are cleared even when no user is logged
        // in.
        nm.cancelAll();

        if (intent != null && !TextUtils.isEmpty(AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken())) {
            String msg = intent.getStringExtra("content");
            JSONObject jsonObject = null;//String->JSONObject
            try {
                jsonObject = JSON.parseObject(msg);
            } catch (Exception e) {
                // Content that cannot be parsed ends handling silently.
                return;
            }
            String cmd = jsonObject.getString("cmd");
            if (cmd == null) {
                return;
            }
            boolean mainActivityIsExist = false;
            // Any MainActivity instance in the collector's list counts as the app already running.
            if (ActivityCollector.activityList != null && !ActivityCollector.activityList.isEmpty()) {
                for (Activity activity : ActivityCollector.activityList) {
                    if (activity instanceof MainActivity) {
                        mainActivityIsExist = true;
                        break;
                    }
                }
            }
            // A cmd value other than bind, notify or msg falls through and opens nothing.
            switch (cmd) {
                case "bind":
                case "notify": {
                    // When the app is running, MsgNotificationActivity opens directly. Otherwise
                    // MainActivity starts with the NOTIFY type extra.
                    if (mainActivityIsExist) {
                        //跳转至消息通知界面
                        Intent i = new Intent(context, MsgNotificationActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("INTENT_KEY_NOTIFICATION_TYPE", "INTENT_VALUE_NOTIFICATION_NOTIFY");
                        context.startActivity(i);
                    }
                    break;
                }
                case "msg": {
                    String groupId = jsonObject.getString("groupid");
                    // A msg without a group id only brings MainActivity forward, with no routing
                    // extras.
                    if (groupId == null) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(i);
                    } else {
                        if (mainActivityIsExist) {
                            // With a live MainActivity, the chat for this group opens on top of
                            // it.
                            Intent i = new Intent(context, ChatActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("INTENT_KEY_GROUP_ID", groupId);
                            context.startActivity(i);
                        } else {
                            // Without a live MainActivity, it launches with the MSG type and group
                            // id so it can open that chat itself.
                            Intent i = new Intent(context, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("INTENT_KEY_NOTIFICATION_TYPE", "INTENT_VALUE_NOTIFICATION_MSG");
                            i.putExtra("INTENT_KEY_GROUP_ID", groupId);
                            context.startActivity(i);
                        }
                    }
                    break;
                }
            }

        }
    }
}
