/*
 * Records a watch's latest reported state: position as latitude and longitude strings with
 * accuracy, battery level, GPS and report times, an online flag, network type, location source and
 * step count. The JSON constructor fills every field from one object, with the watch id passed in
 * separately. getConverterLatLon hands the stored coordinate strings to PositionUtils to get a map
 * LatLng.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import android.content.Context;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;
import java.io.Serializable;

/**
 * 手表当前状态，来自 getcurrentstate 的 watch；locationType 1 GPS、2 基站、3 WiFi
 */
public class WatchStatusInfo implements Serializable {

    private static final long serialVersionUID = 812800092270909216L;

    private String watchId;
    /**
     * Kept as the strings the server sends and passed unchanged to the map conversion.
     */
    private String lat;
    private String lon;
    private int accuracy;
    private int electricity;
    private long gpsTime;
    private long timestamp;
    private boolean isOnline;
    private String netType;
    private int locationType;
    private int walkNum;

    public WatchStatusInfo() {
    }

    /**
     * Takes the JSON first and the id second, the reverse of WatchConfigInfo's constructor.
     * Missing numeric keys read as 0, isOnline is true only for the value 1, and the location
     * source comes from the key type.
     */
    public WatchStatusInfo(JSONObject json, String watchId) {
        this.watchId = watchId;
        this.lat = json.getString("lat");
        this.lon = json.getString("lon");
        this.accuracy = json.getIntValue("accuracy");
        this.electricity = json.getIntValue("electricity");
        this.gpsTime = json.getLongValue("gpstime");
        this.timestamp = json.getLongValue("timestamp");
        this.isOnline = json.getIntValue("isonline") == 1;
        this.netType = json.getString("nettype");
        this.locationType = json.getIntValue("type");
        this.walkNum = json.getIntValue("walknum");
    }

    public String getWatchId() {
        return watchId;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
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

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getWalkNum() {
        return walkNum;
    }

    public void setWalkNum(int walkNum) {
        this.walkNum = walkNum;
    }

    /**
     * The server keeps WGS-84 (GPS) coordinates; AMap draws GCJ-02.
     */
    public LatLng getConverterLatLon(Context context) {
        // Converts on every call with nothing cached, so changing lat or lon through the setters
        // changes the next result; the Context is only forwarded.
        return PositionUtils.gpsToAMap(context, lat, lon);
    }

}
