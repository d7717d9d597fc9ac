/*
 * Describes one class-time period as an id, a title, begin and end values in seconds, a
 * comma-separated weekday string and a status, filled from JSON or from defaults. Weekdays can be
 * read and written either as the raw string or as a sorted list of integers 1 to 7. The two list
 * helpers convert between these two forms.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 上课时间段（手表在此期间静音），来自 gettask(type=1) 的 tasks；时间为秒
 */
public class ClassTimeInfo implements Serializable {

    private static final long serialVersionUID = 636186259920100534L;

    /**
     * One static formatter for hour:minute text in the device locale, shared by every instance and
     * any caller.
     */
    public static final SimpleDateFormat CLASSTIME_SDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private String id;
    private String title;
    private long beginTime;
    private long endTime;
    private String week;
    private int status;

    /**
     * 86400 seconds is one full day, so the default period starts at 86400 and ends 60 seconds
     * later.
     */
    public ClassTimeInfo() {
        id = "-1";
        title = "";
        beginTime = 86400;
        endTime = 86460;
        week = "1,2,3,4,5";
        status = 1;
    }

    public ClassTimeInfo(ClassTimeInfo other) {
        this.id = other.id;
        this.title = other.title;
        this.beginTime = other.beginTime;
        this.endTime = other.endTime;
        this.week = other.week;
        this.status = other.status;
    }

    public ClassTimeInfo(JSONObject json) {
        // Starts from the defaults, but only begin and end can keep them: when taskdatetime is not
        // two parts they stay unchanged, while id, title and week are overwritten even with null
        // and a missing status reads as 0.
        this();
        this.id = json.getString("id");
        this.title = json.getString("content");
        // String.valueOf turns a missing value into "null", which splits into one part and keeps
        // the default times. "28800,32400" gives begin 28800 and end 32400, and a non-numeric part
        // throws NumberFormatException.
        String[] times = String.valueOf(json.getString("taskdatetime")).split(",");
        if (times.length == 2) {
            this.beginTime = Long.parseLong(times[0].trim());
            this.endTime = Long.parseLong(times[1].trim());
        }
        this.week = json.getString("week");
        this.status = json.getIntValue("status");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each digit 1..7 found in the week string, so "1,3,7" gives [1, 3, 7].
     */
    public List<Integer> getWeekIntList() {
        List<Integer> weekList = new ArrayList<>();
        for (int weekNum = 1; weekNum <= 7; weekNum++) {
            // A substring test, not a parse: any occurrence of the digit counts, so "17" also
            // gives [1, 7], and a null week gives an empty list.
            if (week != null && week.contains(String.valueOf(weekNum))) {
                weekList.add(weekNum);
            }
        }
        return weekList;
    }

    /**
     * Ascending and comma-separated: [7, 3] gives "3,7".
     */
    public void setWeekByIntList(List<Integer> weekIntList) {
        String weekStr = "";
        for (int weekNum = 1; weekNum <= 7; weekNum++) {
            // Scanning 1 to 7 in order sorts the result, drops duplicates and ignores numbers
            // outside that range; an empty list stores an empty string.
            if (weekIntList.contains(weekNum)) {
                weekStr += weekStr.isEmpty() ? String.valueOf(weekNum) : "," + weekNum;
            }
        }
        setWeek(weekStr);
    }

}
