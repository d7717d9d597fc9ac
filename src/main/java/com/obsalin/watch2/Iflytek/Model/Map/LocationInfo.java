package com.obsalin.watch2.Iflytek.Model.Map;

import android.content.Context;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;
import java.io.Serializable;

/**
 * 轨迹中的一个位置（WGS-84），来自 getlocation 的 list；type 1 GPS、2 基站、3 WiFi
 */
public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 933838489815779227L;

    private String lat;
    private String lon;
    private int accuracy;
    private long time;
    private int type;

    public LocationInfo() {
    }

    public LocationInfo(LocationInfo other) {
        this.lat = other.lat;
        this.lon = other.lon;
        this.accuracy = other.accuracy;
        this.time = other.time;
        this.type = other.type;
    }

    public LocationInfo(JSONObject json) {
        this.lat = json.getString("lat");
        this.lon = json.getString("lon");
        this.accuracy = json.getIntValue("accuracy");
        this.time = json.getLongValue("calctime");
        this.type = json.getIntValue("type");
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The server keeps WGS-84 (GPS) coordinates; AMap draws GCJ-02.
     */
    public LatLng getConverterLatLon(Context context) {
        return PositionUtils.gpsToAMap(context, lat, lon);
    }

}
