/*
 * Holds one request to bind a watch, built from a server JSON record or copied from another
 * instance, with bindState holding one of the three BIND_STATE_ constants. isUnreadRequest marks a
 * request as needing attention when it is still unhandled and was sent from a phone other than the
 * signed-in user's.
 */
package com.obsalin.watch2.Iflytek.Model.Msg;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BindRequestInfo implements Serializable {

    private static final long serialVersionUID = -8345940755869924432L;

    /**
     * Shared pattern passed to DateTimeUtils.getDate, and MsgModel uses it again to turn time back
     * into a timestamp, so the stored time must stay in this pattern.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final int BIND_STATE_UNHANDLED = 0;
    public static final int BIND_STATE_PASSED = 1;
    public static final int BIND_STATE_REFUSED = 2;

    private String id;
    private String watchId;
    private String watchName;
    private String time;
    private String phone;
    private String userName;
    private int bindState;
    private String relation;

    public BindRequestInfo() {

    }

    /**
     * Field-by-field copy; every field is a String or an int, so the copy shares no mutable state
     * with the source.
     */
    public BindRequestInfo(BindRequestInfo bindRequestInfo){
        setId(bindRequestInfo.getId());
        setWatchId(bindRequestInfo.getWatchId());
        setWatchName(bindRequestInfo.getWatchName());
        setTime(bindRequestInfo.getTime());
        setPhone(bindRequestInfo.getPhone());
        setUserName(bindRequestInfo.getUserName());
        setBindState(bindRequestInfo.getBindState());
        setRelation(bindRequestInfo.getRelation());
    }

    /**
     * Maps the server's lowercase keys onto fields; fastjson's getString gives null for a missing
     * key and getIntValue gives 0, so a record without bindstate reads as BIND_STATE_UNHANDLED.
     */
    public BindRequestInfo(JSONObject resJO){
        setId(resJO.getString("requestid"));
        setWatchId(resJO.getString("watchid"));
        setWatchName(resJO.getString("watchname"));
        String time = resJO.getString("time");
        // The raw text is passed with TIME_SDF to DateTimeUtils.getDate, and the returned string,
        // not the raw text, is stored.
        setTime(DateTimeUtils.getDate(time, TIME_SDF));
        setPhone(resJO.getString("phone"));
        setUserName(resJO.getString("username"));
        setBindState(resJO.getIntValue("bindstate"));
        setRelation(resJO.getString("relation"));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getWatchId() {
        return watchId;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getBindState() {
        return bindState;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Returns true only for a request still in state 0 whose phone differs from the current user's
     * phone; a request in state 1 or 2, or one the current user sent, gives false. phone must be
     * non-null, because equals is called on it.
     */
    public boolean isUnreadRequest(){
        if(getBindState() != BIND_STATE_UNHANDLED){
            return false;
        }
        if(getPhone().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone())){
            return false;
        }
        return true;
    }

}
