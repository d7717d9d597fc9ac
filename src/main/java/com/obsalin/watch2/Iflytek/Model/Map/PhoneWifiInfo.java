package com.obsalin.watch2.Iflytek.Model.Map;


/**
 * 手机扫描到的一个 WiFi，随手机位置上传
 */
public class PhoneWifiInfo {

    private String BSSID;
    private String SSID;
    private int level;

    public PhoneWifiInfo() {
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PhoneWifiInfo(String bssid, String ssid, int level) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.level = level;
    }

}
