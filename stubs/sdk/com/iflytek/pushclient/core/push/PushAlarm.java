// Stand-in for the push SDK's heartbeat alarm: there is no push server to keep a connection to.
package com.iflytek.pushclient.core.push;

import android.content.Context;

public class PushAlarm {
    private static PushAlarm instance;

    public static PushAlarm getInstance(Context context) {
        if (instance == null) instance = new PushAlarm();
        return instance;
    }

    public void start() {
    }
}
