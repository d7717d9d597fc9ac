// Stand-in for the push SDK's logger.
package com.iflytek.pushclient.util;

import android.util.Log;

public class PushLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
