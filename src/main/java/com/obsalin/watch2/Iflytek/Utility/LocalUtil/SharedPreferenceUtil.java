/*
 * Keeps the app's settings in one SharedPreferences file, "watch2_preferences", opened privately
 * through static typed getters and setters. init must run first, because every other method uses
 * the static sp and fails with a NullPointerException while it is null. Each setter calls commit,
 * which writes to disk on the calling thread before it returns.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用的本地存储，AppManager.initWithContext 中初始化
 */
public class SharedPreferenceUtil {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("watch2_preferences", Context.MODE_PRIVATE);
    }

    public static void commitString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void commitLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void commitStringSet(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).commit();
    }

    /**
     * An absent key returns defValue as given. Android's rules say a returned stored set must not
     * be modified.
     */
    public static Set<String> getStringSet(String key, HashSet<String> defValue) {
        return sp.getStringSet(key, defValue);
    }
}
