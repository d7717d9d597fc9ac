// Stand-in for the speech SDK's set-up call; the speech service is a server that can't be had here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static String params;

    public static void createUtility(Context context, String p) {
        params = p;
    }
}
