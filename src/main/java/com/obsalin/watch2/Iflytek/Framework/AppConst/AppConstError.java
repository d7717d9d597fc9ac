/*
 * Maps numeric error codes to localized strings: errorString covers request and server result
 * codes, and errorStringAMap covers map search codes.
 */
package com.obsalin.watch2.Iflytek.Framework.AppConst;

import android.content.Context;

import com.obsalin.watch2.Iflytek.R;

/**
 * 请求结果码与高德错误码对应的提示文字
 */
public class AppConstError {

    /**
     * Only the six listed codes get their own text; any other code falls back to error_server, so
     * 10003 or 500 both give the server error string.
     */
    public static String errorString(Context context, int code) {
        int resId;
        switch (code) {
            case 12:
                resId = R.string.error_network_fail;
                break;
            case 13:
                resId = R.string.error_data_parse_fail;
                break;
            case 14:
                resId = R.string.error_network_timeout;
                break;
            case 15:
                resId = R.string.error_data_no_result;
                break;
            case 10002:
                resId = R.string.error_login_expired;
                break;
            case 10009:
                resId = R.string.error_watch_not_bound;
                break;
            default:
                resId = R.string.error_server;
                break;
        }
        return context.getString(resId);
    }

    /**
     * AMap search codes: 1000 is success, 18xx are network faults, 1008 and 1012 key or
     * permission faults.
     */
    public static String errorStringAMap(Context context, int code) {
        // Only this range check decides the text: 1804 gives the network-failure string, while
        // 1000, 1008, 1012 or any other code give the generic error_amap string.
        if (code >= 1800 && code < 1900) {
            return context.getString(R.string.error_network_fail);
        }
        return context.getString(R.string.error_amap);
    }
}
