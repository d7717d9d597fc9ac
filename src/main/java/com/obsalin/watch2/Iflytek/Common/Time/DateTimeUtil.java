package com.obsalin.watch2.Iflytek.Common.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间文字转毫秒
 */
public class DateTimeUtil {

    /**
     * Milliseconds of the text read with sdf, or null when it doesn't match.
     */
    public static Long parseToMillis(String time, SimpleDateFormat sdf) {
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
