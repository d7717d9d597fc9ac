/*
 * Holds a power-on and a power-off schedule, each as an enabled flag and a time, read from one
 * JSON object or set through the setters.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 定时开关机：时间为当天零点起的秒数
 */
public class TimingSwitchInfo implements Serializable {

    private static final long serialVersionUID = 149104903675691891L;

    private boolean onEnable;
    private long onTime;
    private boolean offEnable;
    private long offTime;

    public TimingSwitchInfo() {
    }

    /**
     * The flags are true only for the value 1. Missing keys read as 0, so a missing time means
     * second 0 of the day, and 25200 would mean 07:00.
     */
    public TimingSwitchInfo(JSONObject json) {
        this.onEnable = json.getIntValue("onenable") == 1;
        this.onTime = json.getLongValue("ontime");
        this.offEnable = json.getIntValue("offenable") == 1;
        this.offTime = json.getLongValue("offtime");
    }

    public boolean isOnEnable() {
        return onEnable;
    }

    public void setOnEnable(boolean onEnable) {
        this.onEnable = onEnable;
    }

    public long getOnTime() {
        return onTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public boolean isOffEnable() {
        return offEnable;
    }

    public void setOffEnable(boolean offEnable) {
        this.offEnable = offEnable;
    }

    public long getOffTime() {
        return offTime;
    }

    public void setOffTime(long offTime) {
        this.offTime = offTime;
    }

}
