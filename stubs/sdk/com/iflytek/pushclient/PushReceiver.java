// Stand-in for the push SDK's receiver: turns the broadcasts of the push stand-in into its callbacks.
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_BIND = "com.iflytek.pushclient.action.BIND";
    public static final String ACTION_MESSAGE = "com.iflytek.pushclient.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getStringExtra("did"), intent.getStringExtra("appId"), 0);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("messageId"), intent.getByteArrayExtra("data"));
        }
    }

    protected abstract void onBind(Context context, String did, String appId, int errorCode);

    protected abstract void onUnBind(Context context, String did, String appId, int errorCode);

    protected abstract void onMessage(Context context, String messageId, byte[] data);

    protected abstract void onClickNotification(Context context, String messageId, String title, String message, String cmd);

    protected abstract void onTags(Context context, String command, String responsePackage, int errorCode);
}
