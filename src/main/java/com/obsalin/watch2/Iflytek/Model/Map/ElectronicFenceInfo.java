/*
 * Holds one geofence: a centre given as latitude and longitude text, a radius, a trigger type, a
 * trigger time, the weekdays it applies to, and enable and repeat flags. It is filled from server
 * JSON, copied field by field, or started from defaults for a new fence. The weekday set is kept
 * as a comma-separated string; getWeekIntList and setWeekByIntList convert between that string and
 * a list of day numbers 1 to 7. getConverterLatLon hands the stored coordinates to PositionUtils
 * for drawing on the map.
 */
package com.obsalin.watch2.Iflytek.Model.Map;

import android.content.Context;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 电子围栏；type 0 到提醒时间未进入、1 到提醒时间未离开（按星期、带提醒时间）、2 进入时、3 离开时
 */
public class ElectronicFenceInfo implements Serializable {

    private static final long serialVersionUID = 713128866154349961L;

    /**
     * Shared by every instance and used only when a type 0 or 1 fence is read from JSON.
     */
    public static final SimpleDateFormat TRIGGERTIME_SDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private String id;
    private String name;
    private String lat;
    private String lon;
    private int range;
    private int type;
    private String triggerTime;
    private String week;
    private int enable;
    private int repeat;

    /**
     * repeat is not set here and stays 0, while name, lat and lon stay null until set.
     */
    public ElectronicFenceInfo() {
        id = "-1";
        range = 400;
        type = 2;
        triggerTime = "0";
        week = "1,2,3,4,5,6,7";
        enable = 1;
    }

    public ElectronicFenceInfo(ElectronicFenceInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.lat = other.lat;
        this.lon = other.lon;
        this.range = other.range;
        this.type = other.type;
        this.triggerTime = other.triggerTime;
        this.week = other.week;
        this.enable = other.enable;
        this.repeat = other.repeat;
    }

    public ElectronicFenceInfo(JSONObject json) {
        this.id = json.getString("fenceid");
        this.name = json.getString("name");
        this.lat = json.getString("lat");
        this.lon = json.getString("lon");
        // getIntValue yields 0 for a missing key, so a fence without range, type, enable or repeat
        // gets 0 for each.
        this.range = json.getIntValue("range");
        this.type = json.getIntValue("type");
        // Types 0 and 1 carry a time of day (seconds), kept as TRIGGERTIME_SDF text.
        this.triggerTime = (type == 0 || type == 1)
                ? DateTimeUtils.getDate(json.getString("triggertime"), TRIGGERTIME_SDF) : json.getString("triggertime");
        this.week = json.getString("week");
        this.enable = json.getIntValue("enable");
        this.repeat = json.getIntValue("repeat");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public int getRange() {
        return range;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Each digit 1..7 found in the week string, so "1,3,7" gives [1, 3, 7].
     */
    public List<Integer> getWeekIntList() {
        List<Integer> weekList = new ArrayList<>();
        for (int weekNum = 1; weekNum <= 7; weekNum++) {
            // A null week gives an empty list; the test looks for the digit anywhere in the text,
            // so values outside 1 to 7, such as "0" or "8", add nothing.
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
        // Walking 1 to 7 instead of the list sorts the days and drops duplicates and values
        // outside 1..7; an empty list gives an empty week string.
        for (int weekNum = 1; weekNum <= 7; weekNum++) {
            // weekNum is boxed to Integer, so contains matches list entries by value.
            if (weekIntList.contains(weekNum)) {
                weekStr += weekStr.isEmpty() ? String.valueOf(weekNum) : "," + weekNum;
            }
        }
        setWeek(weekStr);
    }
    /**
     * The server keeps WGS-84 (GPS) coordinates; AMap draws GCJ-02.
     */
    public LatLng getConverterLatLon(Context context) {
        return PositionUtils.gpsToAMap(context, lat, lon);
    }

    public void setRange(int range) {
        this.range = range;
    }

}
