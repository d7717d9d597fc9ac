/*
 * Holds one watch's profile: id, name, head-image address, three phone numbers, sex, height,
 * weight, birth, relation, admin and online flags, battery level, product type and firmware
 * version. It is built from JSON, copied from another instance, or edited through setters. The
 * three phone numbers are stored separately but travel as one string. getWatchPhone joins them and
 * setWatchPhone splits them, and the JSON constructor uses setWatchPhone.
 */
package com.obsalin.watch2.Iflytek.Model.WatchManager;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Model.Shared.Sex;
import java.io.Serializable;

/**
 * 一块手表的资料，来自登录的 watchs、getwatchlist 的 list 与绑定返回的 watchinfo
 */
public class WatchInfo implements Serializable {

    private static final long serialVersionUID = 85628576275711097L;

    /**
     * Starts as Sex.Unknown, so an instance from the no-argument constructor returns a non-null
     * sex until setSex stores something else.
     */
    private Sex sex = Sex.Unknown;
    private String id;
    private String name;
    private String headImageUrl;
    private String watchPhoneNum;
    private String shortPhoneNum;
    private String secondPhoneNum;
    private String height;
    private String weight;
    private String birth;
    private String relation;
    private boolean isAdmin;
    private boolean isOnline;
    private int electricity;
    private String productType;
    private String firmwareVersion;

    public WatchInfo() {
    }

    /**
     * Copies all sixteen fields one by one; a field added to the class needs a line here too, or
     * copies will leave it out.
     */
    public WatchInfo(WatchInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.headImageUrl = other.headImageUrl;
        this.watchPhoneNum = other.watchPhoneNum;
        this.shortPhoneNum = other.shortPhoneNum;
        this.secondPhoneNum = other.secondPhoneNum;
        this.sex = other.sex;
        this.height = other.height;
        this.weight = other.weight;
        this.birth = other.birth;
        this.relation = other.relation;
        this.isAdmin = other.isAdmin;
        this.isOnline = other.isOnline;
        this.electricity = other.electricity;
        this.productType = other.productType;
        this.firmwareVersion = other.firmwareVersion;
    }

    public WatchInfo(JSONObject json) {
        this.id = json.getString("watchid");
        this.name = json.getString("watchname");
        this.headImageUrl = json.getString("headimageurl");
        // A missing sex key reaches Sex.valueOf as 0.
        this.sex = Sex.valueOf(json.getIntValue("sex"));
        // Splits the combined watchphone value into the three number fields; a missing key gives
        // three empty strings.
        setWatchPhone(json.getString("watchphone"));
        this.height = json.getString("height");
        this.weight = json.getString("weight");
        this.birth = json.getString("birth");
        this.relation = json.getString("relation");
        // Both flags are true only when the value is exactly 1.
        this.isAdmin = json.getIntValue("isadmin") == 1;
        this.isOnline = json.getIntValue("isonline") == 1;
        this.electricity = json.getIntValue("electricity");
        this.productType = json.getString("product_type");
        this.firmwareVersion = json.getString("fwversion");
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

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getWatchPhoneNum() {
        return watchPhoneNum;
    }

    public void setWatchPhoneNum(String watchPhoneNum) {
        this.watchPhoneNum = watchPhoneNum;
    }

    public String getShortPhoneNum() {
        return shortPhoneNum;
    }

    public void setShortPhoneNum(String shortPhoneNum) {
        this.shortPhoneNum = shortPhoneNum;
    }

    public String getSecondPhoneNum() {
        return secondPhoneNum;
    }

    public void setSecondPhoneNum(String secondPhoneNum) {
        this.secondPhoneNum = secondPhoneNum;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    /**
     * The three numbers as the server keeps them: "phone|short|second".
     */
    public String getWatchPhone() {
        // Nulls become empty strings, so the result always has exactly two separators. With only
        // the main number "123" set, it is "123||".
        return nullToEmpty(watchPhoneNum) + "|" + nullToEmpty(shortPhoneNum) + "|" + nullToEmpty(secondPhoneNum);
    }

    public void setWatchPhone(String watchPhone) {
        // The -1 limit keeps trailing empty parts, so "123||" gives three parts and round-trips.
        // Null or a string without '|' puts everything in the main number and empties the other
        // two, and parts past the third are ignored.
        String[] parts = (watchPhone == null ? "" : watchPhone).split("\\|", -1);
        watchPhoneNum = parts[0];
        shortPhoneNum = parts.length > 1 ? parts[1] : "";
        secondPhoneNum = parts.length > 2 ? parts[2] : "";
    }

    /**
     * Used by getWatchPhone so that null fields do not print as "null".
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

}
