/*
 * Holds one group member, created from server JSON, copied field by field, or filled through
 * setters. Equality and hashing both rest on id alone, so two objects for the same member compare
 * equal even when nickname, phone or type differ.
 */
package com.obsalin.watch2.Iflytek.Model.Chat;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 群组成员；type 见 AppConstUI 的 GROUP_MEMBER_TYPE
 */
public class GroupMemberInfo implements Serializable {

    private static final long serialVersionUID = 16941368752822576L;

    private String id;
    private String nickName;
    private String headImageUrl;
    private String phone;
    private int type;

    public GroupMemberInfo() {
    }

    public GroupMemberInfo(GroupMemberInfo other) {
        this.id = other.id;
        this.nickName = other.nickName;
        this.headImageUrl = other.headImageUrl;
        this.phone = other.phone;
        this.type = other.type;
    }

    public GroupMemberInfo(JSONObject json) {
        this.id = json.getString("id");
        this.nickName = json.getString("nickname");
        this.headImageUrl = json.getString("headimageurl");
        this.phone = json.getString("phone");
        // getIntValue gives 0 when type is absent, and strings absent from the JSON stay null.
        this.type = json.getIntValue("type");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        // A member whose id is null equals no member, itself included, so list lookups such as
        // contains or remove cannot match it.
        return other instanceof GroupMemberInfo && id != null && id.equals(((GroupMemberInfo) other).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; for any non-null id the hash follows the same id string that
        // equals compares.
        return id == null ? 0 : id.hashCode();
    }

}
