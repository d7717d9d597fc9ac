// Stand-in for the push SDK's preferences, over the platform's SharedPreferences.
package com.iflytek.pushclient.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private static PushPreferences instance;
    private final SharedPreferences sp;

    private PushPreferences(Context context) {
        sp = context.getSharedPreferences("push_preferences", 0);
    }

    public static PushPreferences getInstance(Context context) {
        if (instance == null) instance = new PushPreferences(context);
        return instance;
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
