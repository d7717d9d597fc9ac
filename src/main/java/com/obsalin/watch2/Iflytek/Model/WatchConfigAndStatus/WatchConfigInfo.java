/*
 * Gathers one watch's settings: alert mode, volume, eleven on/off switches, a data limit number, a
 * WiFi enable value, a timed power schedule and the current WiFi network. The JSON constructor
 * reads the plain values directly and unpacks the switches from a single digit string through
 * setSwitches. It builds the nested TimingSwitchInfo and WifiInfo objects only when their keys are
 * present. getSwitches packs the eleven fields back into the same string in the same order, so the
 * two methods must stay in step.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 手表设置，来自 getSets 的整个返回；开关值 1 开、0 关
 */
public class WatchConfigInfo implements Serializable {

    private static final long serialVersionUID = 888698782192047333L;

    private String watchId;
    private int alertMode;
    private int volume;
    private int strangeCall;
    private int noDisturb;
    private int reservePower;
    private int callPosition;
    private int disAllowShutdown;
    private int autoAnswer;
    private int powerSaveMode;
    private int autoDeleteTimeoutSchedule;
    private int accurateWalkNumMode;
    private int voLTEMode;
    private int dataLimitMode;
    private int dataLimitNumber;
    private int wifiEnable;

    public WatchConfigInfo() {
    }

    /**
     * From the whole getSets answer. "switches" holds the switches in setswitch's type order
     * (0 strangeCall ... 10 dataLimitMode), one digit each, e.g. "01000000000".
     */
    public WatchConfigInfo(String watchId, JSONObject json) {
        // Field initializers run before this body, including the two nested objects declared lower
        // in the class, so a missing timingswitch or wifi key leaves empty objects rather than
        // null.
        this();
        this.watchId = watchId;
        this.alertMode = json.getIntValue("alertmode");
        this.volume = json.getIntValue("volume");
        // A missing switches key passes null, which setSwitches turns into all zeros.
        setSwitches(json.getString("switches"));
        this.dataLimitNumber = json.getIntValue("datalimitnumber");
        JSONObject timing = json.getJSONObject("timingswitch");
        if (timing != null) {
            this.timingSwitchInfo = new TimingSwitchInfo(timing);
        }
        this.wifiEnable = json.getIntValue("wifienable");
        JSONObject wifi = json.getJSONObject("wifi");
        if (wifi != null) {
            this.currentWifiInfo = new WifiInfo(wifi);
        }
    }

    public String getWatchId() {
        return watchId;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public int getAlertMode() {
        return alertMode;
    }

    public void setAlertMode(int alertMode) {
        this.alertMode = alertMode;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getStrangeCall() {
        return strangeCall;
    }

    public void setStrangeCall(int strangeCall) {
        this.strangeCall = strangeCall;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public int getReservePower() {
        return reservePower;
    }

    public void setReservePower(int reservePower) {
        this.reservePower = reservePower;
    }

    public int getCallPosition() {
        return callPosition;
    }

    public void setCallPosition(int callPosition) {
        this.callPosition = callPosition;
    }

    public int getDisAllowShutdown() {
        return disAllowShutdown;
    }

    public void setDisAllowShutdown(int disAllowShutdown) {
        this.disAllowShutdown = disAllowShutdown;
    }

    public int getAutoAnswer() {
        return autoAnswer;
    }

    public void setAutoAnswer(int autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public int getPowerSaveMode() {
        return powerSaveMode;
    }

    public void setPowerSaveMode(int powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    public int getAutoDeleteTimeoutSchedule() {
        return autoDeleteTimeoutSchedule;
    }

    public void setAutoDeleteTimeoutSchedule(int autoDeleteTimeoutSchedule) {
        this.autoDeleteTimeoutSchedule = autoDeleteTimeoutSchedule;
    }

    public int getAccurateWalkNumMode() {
        return accurateWalkNumMode;
    }

    public void setAccurateWalkNumMode(int accurateWalkNumMode) {
        this.accurateWalkNumMode = accurateWalkNumMode;
    }

    public int getVoLTEMode() {
        return voLTEMode;
    }

    public void setVoLTEMode(int voLTEMode) {
        this.voLTEMode = voLTEMode;
    }

    public int getDataLimitMode() {
        return dataLimitMode;
    }

    public void setDataLimitMode(int dataLimitMode) {
        this.dataLimitMode = dataLimitMode;
    }

    public int getDataLimitNumber() {
        return dataLimitNumber;
    }

    public void setDataLimitNumber(int dataLimitNumber) {
        this.dataLimitNumber = dataLimitNumber;
    }

    public int getWifiEnable() {
        return wifiEnable;
    }

    public void setWifiEnable(int wifiEnable) {
        this.wifiEnable = wifiEnable;
    }

    /**
     * These start as empty objects, so instances built by either constructor have a schedule and a
     * network to read; only the setters can replace them with null.
     */
    private TimingSwitchInfo timingSwitchInfo = new TimingSwitchInfo();
    private WifiInfo currentWifiInfo = new WifiInfo();

    public TimingSwitchInfo getTimingSwitchInfo() {
        return timingSwitchInfo;
    }

    public void setTimingSwitchInfo(TimingSwitchInfo timingSwitchInfo) {
        this.timingSwitchInfo = timingSwitchInfo;
    }

    public WifiInfo getCurrentWifiInfo() {
        return currentWifiInfo;
    }

    public void setCurrentWifiInfo(WifiInfo currentWifiInfo) {
        this.currentWifiInfo = currentWifiInfo;
    }

    /**
     * The switches as one digit each, in setswitch's type order.
     */
    public String getSwitches() {
        // The leading empty string makes each + a string concatenation rather than integer
        // addition. With only noDisturb set to 1, the result is "01000000000". A field holding a
        // value other than 0 or 1 would add more than one character and shift every later
        // position.
        return "" + strangeCall + noDisturb + reservePower + callPosition + disAllowShutdown + autoAnswer + powerSaveMode + autoDeleteTimeoutSchedule + accurateWalkNumMode + voLTEMode + dataLimitMode;
    }

    public void setSwitches(String switches) {
        // The eleven slots default to 0, so a null, empty or short string turns every unread
        // switch off, and characters past the eleventh are ignored.
        int[] values = new int[11];
        for (int i = 0; switches != null && i < switches.length() && i < values.length; i++) {
            // Only the character '1' counts as on, and any other character, including '2', gives
            // 0. Values set here are therefore 0 or 1 and round-trip through getSwitches.
            values[i] = switches.charAt(i) == '1' ? 1 : 0;
        }
        strangeCall = values[0];
        noDisturb = values[1];
        reservePower = values[2];
        callPosition = values[3];
        disAllowShutdown = values[4];
        autoAnswer = values[5];
        powerSaveMode = values[6];
        autoDeleteTimeoutSchedule = values[7];
        accurateWalkNumMode = values[8];
        voLTEMode = values[9];
        dataLimitMode = values[10];
    }

}
