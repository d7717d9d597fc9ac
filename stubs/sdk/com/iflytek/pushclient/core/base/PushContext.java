// Stand-in for the push SDK's context holder.
package com.iflytek.pushclient.core.base;

import android.content.Context;

public class PushContext {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }
}
