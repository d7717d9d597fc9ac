/*
 * Walking totals of one watch (step count, distance and calories), tagged with the id of the watch
 * they were fetched for. StatModel builds it from the sport object of the report reply and returns
 * it only while that id is the current watch. Counters default to 0, so a null JSON object or copy
 * source leaves them at zero.
 */
package com.obsalin.watch2.Iflytek.Model.Stat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 运动锻炼信息
 */

public class SportInfo implements Serializable {
    private static final long serialVersionUID = 7772894205949015655L;
    private String watchId = "";
    private int walkNum = 0;
    private int distance = 0;
    private int calories = 0;

    public SportInfo() {

    }

    public SportInfo(JSONObject jsonObject, String watchId) {
        if (watchId != null) {
            this.watchId = watchId;
        }
        if (jsonObject != null) {
            // Keys are lowercase, for example walknum for walkNum, and a missing key reads as 0.
            this.walkNum = jsonObject.getIntValue("walknum");
            this.distance = jsonObject.getIntValue("distance");
            this.calories = jsonObject.getIntValue("calories");

        }
    }

    public SportInfo(SportInfo other) {
        if (other != null) {
            this.watchId = other.getWatchId();
            this.walkNum = other.getWalkNum();
            this.distance = other.getDistance();
            this.calories = other.getCalories();

        }
    }

    public String getWatchId() {
        return watchId;
    }

    public int getWalkNum() {
        return walkNum;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }
}
