/*
 * Holds the latest app version read from a JSON object: version code and name, download URL, MD5
 * and package name. Values are fixed at construction; missing strings stay null and a missing
 * versioncode reads as 0.
 */
package com.obsalin.watch2.Iflytek.Model.Shared;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 服务器上最新的 App 版本，来自 getversion 的 appinfo
 */
public class AppVersionInfo implements Serializable {

    private static final long serialVersionUID = 791700450376948551L;

    private int versionCode;
    private String versionName;
    private String url;
    private String md5;
    private String packageName;

    public AppVersionInfo(JSONObject json) {
        this.versionCode = json.getIntValue("versioncode");
        this.versionName = json.getString("versionname");
        this.url = json.getString("url");
        this.md5 = json.getString("md5");
        this.packageName = json.getString("packagename");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

}
