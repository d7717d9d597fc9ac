// Stand-in for the push SDK's entry point (the push service is a server that can't be had here).
// startWork binds this device: it hands the app's PushReceiver a device id kept in preferences,
// and push(...) delivers a message to it, as the push service would.
package com.iflytek.pushclient;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static void startWork(Context context) {
        startWork(context, context.getSharedPreferences("push_stub", 0).getString("appId", ""));
    }

    public static void startWork(Context context, String appId) {
        String did = context.getSharedPreferences("push_stub", 0).getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("push_stub", 0).edit().putString("did", did).putString("appId", appId).apply();
        }
        context.sendBroadcast(new Intent(PushReceiver.ACTION_BIND).setPackage(context.getPackageName())
                .putExtra("did", did).putExtra("appId", appId));
    }

    /** What the push service does when it has a message for this device. */
    public static void push(Context context, String messageId, String json) {
        context.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("messageId", messageId).putExtra("data", json.getBytes()));
    }
}
