/*
 * Holds a scanned WiFi access point's BSSID, SSID and signal level, fixed at construction since
 * only getters are offered.
 */
package com.obsalin.watch2.Iflytek.Model.Map;


/**
 * 手机扫描到的一个 WiFi，随手机位置上传（fastjson 按 getter 写出）
 */
public class PhoneWifiInfo {

    private String BSSID;
    private String SSID;
    private int level;

    public PhoneWifiInfo(String bssid, String ssid, int level) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.level = level;
    }

    public String getBSSID() {
        return BSSID;
    }

    public String getSSID() {
        return SSID;
    }

    public int getLevel() {
        return level;
    }

}
