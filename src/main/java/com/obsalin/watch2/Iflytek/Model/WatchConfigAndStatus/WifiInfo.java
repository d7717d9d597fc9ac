/*
 * Holds one WiFi network as an SSID, a password and a MAC string, read from JSON, copied from
 * another instance or set field by field.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 一个 WiFi 网络，来自 getwifis 的 list，也是手表当前连接的 WiFi
 */
public class WifiInfo implements Serializable {

    private static final long serialVersionUID = 345911263604715072L;

    private String ssid;
    private String pwd;
    private String mac;

    public WifiInfo() {
    }

    /**
     * Copies all three strings, so later setter calls on either instance do not affect the other.
     */
    public WifiInfo(WifiInfo other) {
        this.ssid = other.ssid;
        this.pwd = other.pwd;
        this.mac = other.mac;
    }

    /**
     * A missing key leaves its field null.
     */
    public WifiInfo(JSONObject json) {
        this.ssid = json.getString("ssid");
        this.pwd = json.getString("pwd");
        this.mac = json.getString("mac");
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
