/*
 * Holds one watch contact whose permission bit mask is kept as three booleans. setType splits an
 * int into the three flags and getType joins them back with bitwise or. The JSON and copy
 * constructors both go through this pair, while the three boolean setters change single
 * permissions. A contact built without JSON starts with only the normal permission and id -1.
 */
package com.obsalin.watch2.Iflytek.Model.Contacts;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 手表通讯录中的一个联系人；type 为权限位：1 普通、2 紧急、4 监听
 */
public class ContactsInfo implements Serializable {

    private static final long serialVersionUID = 56091686423108053L;

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_EMERGENCY = 2;
    public static final int TYPE_MONITOR = 4;

    /**
     * The no-argument constructor keeps "-1" as the id; the JSON and copy constructors overwrite
     * it.
     */
    private String id = "-1";
    private String name;
    private String phone;
    private String shortNumber;

    public ContactsInfo() {
    }

    public ContactsInfo(JSONObject json) {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.phone = json.getString("phone");
        this.shortNumber = json.getString("short_num");
        // Field initializers run before this body, so setType replaces the default normal=true; a
        // type of 0 clears all three flags.
        setType(json.getIntValue("type"));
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    /**
     * These three flags are the only storage for type; getType rebuilds the int from them on every
     * call.
     */
    private boolean isHaveAuthorityNormal = true;
    private boolean isHaveAuthorityEmergency;
    private boolean isHaveAuthorityMonitor;

    public ContactsInfo(ContactsInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.phone = other.phone;
        this.shortNumber = other.shortNumber;
        // The mask carries all three flags because each has its own bit, so the copy gets the same
        // permissions.
        setType(other.getType());
    }

    public int getType() {
        // Bits other than 1, 2 and 4 are not kept: setType(13) stores normal and monitor, and
        // getType then returns 1 | 4 = 5.
        return (isHaveAuthorityNormal ? TYPE_NORMAL : 0) | (isHaveAuthorityEmergency ? TYPE_EMERGENCY : 0)
                | (isHaveAuthorityMonitor ? TYPE_MONITOR : 0);
    }

    public void setType(int type) {
        // Each flag tests its own bit, so type 3 sets normal and emergency and clears monitor.
        isHaveAuthorityNormal = (type & TYPE_NORMAL) != 0;
        isHaveAuthorityEmergency = (type & TYPE_EMERGENCY) != 0;
        isHaveAuthorityMonitor = (type & TYPE_MONITOR) != 0;
    }

    public boolean isHaveAuthorityNormal() {
        return isHaveAuthorityNormal;
    }

    public void setIsHaveAuthorityNormal(boolean isHaveAuthorityNormal) {
        this.isHaveAuthorityNormal = isHaveAuthorityNormal;
    }

    public boolean isHaveAuthorityEmergency() {
        return isHaveAuthorityEmergency;
    }

    public void setIsHaveAuthorityEmergency(boolean isHaveAuthorityEmergency) {
        this.isHaveAuthorityEmergency = isHaveAuthorityEmergency;
    }

    public boolean isHaveAuthorityMonitor() {
        return isHaveAuthorityMonitor;
    }

    public void setIsHaveAuthorityMonitor(boolean isHaveAuthorityMonitor) {
        this.isHaveAuthorityMonitor = isHaveAuthorityMonitor;
    }

}
