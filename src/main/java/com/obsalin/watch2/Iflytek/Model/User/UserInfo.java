/*
 * Holds one logged-in user's id, phone, name, head-image address and token, filled from a JSON
 * object, copied from another instance, or set field by field; it is Serializable so the whole
 * object can be stored or passed on.
 */
package com.obsalin.watch2.Iflytek.Model.User;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 登录用户的信息，来自登录返回的 userinfo
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 914017042694857319L;

    private String id;
    private String phone;
    private String name;
    private String headImage;
    private String token;

    public UserInfo() {
    }

    /**
     * Copies each of the five fields from other; the fields are immutable strings, so later setter
     * calls on either instance do not affect the other.
     */
    public UserInfo(UserInfo other) {
        this.id = other.id;
        this.phone = other.phone;
        this.name = other.name;
        this.headImage = other.headImage;
        this.token = other.token;
    }

    /**
     * Each field comes from one key, and fastjson's getString returns null for a missing key, so a
     * partial object gives partial data rather than an error.
     */
    public UserInfo(JSONObject json) {
        this.id = json.getString("userid");
        this.phone = json.getString("phone");
        this.name = json.getString("username");
        this.headImage = json.getString("headimageurl");
        this.token = json.getString("token");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
