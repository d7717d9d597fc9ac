/*
 * Converts between date strings, Date objects and Unix timestamps in seconds using
 * SimpleDateFormat patterns. Parsers pick a pattern from the input's length or take one from the
 * caller, and return null or 0 on failure instead of throwing. The day-start and day-end helpers
 * build a "date 00:00:00" or "date 23:59:59" string for today or a given date and pass it through
 * getTime, so they produce second-level timestamp strings. convertTime turns a count of seconds
 * into text with Chinese hour, minute and second units.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 与时间相关的工具类
 */

public class DateTimeUtils {
    /**
     * Milliseconds in one day: 24*60*60*1000 = 86,400,000.
     */
    private static final long ONEDAYMILLISECONDS  = 24 * 60 * 60 * 1000;

    /**
     * Shared full date-time and date-only formats, built with the default locale; the other
     * methods use them as the reference layouts for the second-level timestamps.
     */
    public static final SimpleDateFormat DEFAULTFORMATLONG  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DEFAULTFORMATSHORT = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * The pattern is chosen from the length alone, so "2016-01" (7) is read as year-month and
     * "18:00" (5) as hour-minute; a time-only input gets the 1970-01-01 date. Any other length, an
     * empty string, a parse failure, or a null string (its exception is caught below) returns
     * null.
     */
    public static Date getDateFromString(String dateString) {
        Date date = null;

        try {
            if(!dateString.isEmpty()) {
                SimpleDateFormat formatter;

                if(dateString.length() == 4 ) { // 2016
                    formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 7 ) {  // 2016-01
                    formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 10 ) { // 2016-01-31
                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 13 ) { // 2016-01-31 18
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 16 ) { // 2016-01-31 18:00
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 19 ) { // 2016-01-31 18:00:00
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 8 ) { // 18:00:00
                    formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    date = formatter.parse(dateString);

                } else if(dateString.length() == 5 ) { // 18:00
                    formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date = formatter.parse(dateString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    // return null  if input date string is null or empty string or format error
    public static Date getDateFromString(String dateString, SimpleDateFormat sdf) {
        Date date = null;
        try {
            // The caller's format is used as is, so its pattern and time zone decide the resulting
            // instant.
            if (!dateString.isEmpty()) {
                date = sdf.parse(dateString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    // 返回秒级时间戳字符串，解析失败时返回 null
    public static String getTime(String user_time, SimpleDateFormat sdf) {
        String re_time = null;
        try {
            Date d;
            // Only ParseException is caught. Date.getTime is in milliseconds, and integer division
            // drops the remainder, so 1454234400123 becomes "1454234400".
            d = sdf.parse(user_time);
            long l = d.getTime() / 1000L;
            String str = String.valueOf(l);
            re_time = str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Like getTime, but it returns the seconds as a long. A parse failure gives 0, which cannot be
     * told apart from the epoch itself.
     */
    public static long getTimeStamp(String user_time, SimpleDateFormat sdf) {
        long timeStamp = 0;
        try {
            Date d;
            d = sdf.parse(user_time);
            timeStamp = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * The string is read as seconds. If it is not a valid long, the value stays 0 and the epoch
     * start is formatted instead of failing.
     */
    public static String getDate(String timeStamp, SimpleDateFormat sdf) {
        long timeLong = 0;
        try {
            timeLong = Long.parseLong(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date d = new java.util.Date(timeLong * 1000);
        return sdf.format(d);
    }

    public static String getDate(long timeStamp, SimpleDateFormat sdf) {
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        Date d = new java.util.Date(timeStamp * 1000);
        return sdf.format(d);
    }

    public static String getTodayFirst() {
        // Digits and colons are not pattern letters, so the time is written literally: today's
        // date at midnight is formatted, then parsed back into a seconds string.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        return DateTimeUtils.getTime(mystrdate, DEFAULTFORMATLONG);
    }

    public static String getTodayLast() {
        // Same as getTodayFirst, but with a literal 23:59:59, giving the last whole second of
        // today.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        return DateTimeUtils.getTime(mystrdate, DEFAULTFORMATLONG);
    }

    /**
     * Gives the same instant as getTodayFirst as a long, parsing with its own pattern; 0 on
     * failure.
     */
    public static long getTodayFirstTimeStamp() {
        long timeStamp = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        try {
            Date d = myFormat.parse(mystrdate);
            timeStamp = d.getTime();
            timeStamp /= 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static long getTodayLastTimeStamp() {
        long timeStamp = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        try {
            // The literal 23:59:59 string has the layout of DEFAULTFORMATLONG, so that shared
            // format can parse it.
            Date d = DEFAULTFORMATLONG.parse(mystrdate);
            timeStamp = d.getTime();
            timeStamp /= 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * A date-only string such as "2016-01-31" gets " 00:00:00" appended and is parsed with the
     * long format. A longer string is read by the short format, and SimpleDateFormat.parse(String)
     * stops where the pattern ends, so "2016-01-31 18:00:00" also yields the start of that day.
     * Null or empty gives null.
     */
    public static String getDateFirst(String timeString) throws Exception {
        if (timeString == null || timeString.equals("")) {
            return null;
        }
        if (timeString.length() > 10) {
            return DateTimeUtils.getTime(timeString, DEFAULTFORMATSHORT);
        } else {
            return DateTimeUtils.getTime(timeString + " 00:00:00", DEFAULTFORMATLONG);
        }
    }

    /**
     * Mirror of getDateFirst: short input gets " 23:59:59" appended, while longer input is parsed
     * in full, so its own time is kept rather than moved to the end of the day.
     */
    public static String getDateLast(String timeString) throws Exception {
        if (timeString == null || timeString.equals("")) {
            return null;
        }
        if (timeString.length() > 10) {
            return DateTimeUtils.getTime(timeString, DEFAULTFORMATLONG);
        } else {
            return DateTimeUtils.getTime(timeString + " 23:59:59", DEFAULTFORMATLONG);
        }
    }

    //将秒数转换成时间（带单位）
    public static String convertTime(long second) {
        // Worked example: 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 125%60 = 5, so
        // "1时2分5秒". Zero hours or minutes are left out, so 3605 gives "1时5秒". Seconds always
        // appear, so 0 gives "0秒".
        int hour = (int) second / 3600;
        int minute = (int) ((second - hour * 3600) / 60L);
        int secondSubHour_Minute = (int) ((second - hour * 3600) % 60L);
        String time = "";
        if (hour > 0) {
            time += hour + "时";
        }
        if (minute > 0) {
            time += minute + "分";
        }
        time += secondSubHour_Minute + "秒";
        return time;
    }
}
