/*
 * Represents one notification for a watch, parsed from a server JSON record or deep-copied from
 * another instance. The JSON constructor derives category from type through getMsgCategory and
 * always starts the message as unread, leaving the location and fence details null. MsgModel
 * builds these objects from the notification list response. The MSG_TYPE_ values are the type
 * codes that getMsgCategory groups into the four MSG_CATEGORY_ values.
 */
package com.obsalin.watch2.Iflytek.Model.Msg;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MsgInfo implements Serializable {

    private static final long serialVersionUID = -4382637638013279952L;

    /**
     * Pattern handed to DateTimeUtils.getDate when the record's time is parsed.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final int MSG_STATE_UNREAD = 0;
    public static final int MSG_STATE_READ = 1;

    /**
     * Category codes returned by getMsgCategory; they group type codes and are not type codes
     * themselves.
     */
    public static final int MSG_CATEGORY_SOS = 0;
    public static final int MSG_CATEGORY_SHORT_MESSAGE = 10;
    public static final int MSG_CATEGORY_HARDWARE = 20;
    public static final int MSG_CATEGORY_FUNCTION = 50;

    /**
     * Type codes as read from the JSON "type" key; only the ones listed in getMsgCategory's cases
     * map to a category other than MSG_CATEGORY_FUNCTION.
     */
    public static final int MSG_TYPE_EMERGENCY_CALL = 0;
    public static final int MSG_TYPE_SHORT_MESSAGE = 1;
    public static final int MSG_TYPE_LOW_POWER = 20;
    public static final int MSG_TYPE_SET_CHANGE = 21;
    public static final int MSG_TYPE_FIRMWARE_UPDATE = 22;
    public static final int MSG_TYPE_WATCH_TAKEOFF = 23;
    public static final int MSG_TYPE_STRANGE_CALL = 51;
    public static final int MSG_TYPE_CALL = 52;
    public static final int MSG_TYPE_TIMING_FENCE_ALERT = 53;
    public static final int MSG_TYPE_FENCE_ALERT = 55;
    public static final int MSG_TYPE_CALL_RECORD_DURING_NO_DISTURB = 57;

    private String id;
    private String watchId;
    private int type;
    private String title;
    private String time;
    private String data;
    private MsgLocationInfo msgLocationInfo;
    private ElectronicFenceInfo electronicFenceInfo;
    private int state;
    private int category;

    public MsgInfo() {

    }

    /**
     * Copies scalar fields directly and the location and fence objects through their own copy
     * constructors, so the copy can change those nested objects without touching the source; null
     * nested objects stay null.
     */
    public MsgInfo(MsgInfo msgInfo) {
        setId(msgInfo.getId());
        setWatchId(msgInfo.getWatchId());
        setType(msgInfo.getType());
        setTitle(msgInfo.getTitle());
        setTime(msgInfo.getTime());
        setData(msgInfo.getData());
        if(msgInfo.getMsgLocationInfo() != null) {
            setMsgLocationInfo(new MsgLocationInfo(msgInfo.getMsgLocationInfo()));
        }
        if(msgInfo.getElectronicFenceInfo() != null) {
            setElectronicFenceInfo(new ElectronicFenceInfo(msgInfo.getElectronicFenceInfo()));
        }
        setState(msgInfo.getState());
        setCategory(msgInfo.getCategory());
    }

    public MsgInfo(JSONObject resJO) {
        setId(resJO.getString("msgid"));
        setWatchId(resJO.getString("watchid"));
        // A missing "type" key reads as 0 through getIntValue, which is MSG_TYPE_EMERGENCY_CALL
        // and so lands in MSG_CATEGORY_SOS.
        int type = resJO.getIntValue("type");
        setType(type);
        setTitle(resJO.getString("msg"));
        String time = resJO.getString("time");
        setTime(DateTimeUtils.getDate(time, TIME_SDF));
        String data = resJO.getString("data");
        setData(data);

        // State is not read from the record: every message built from JSON starts unread, and
        // category is computed here rather than received.
        setState(MSG_STATE_UNREAD);
        setCategory(getMsgCategory(type));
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

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setMsgLocationInfo(MsgLocationInfo msgLocationInfo) {
        this.msgLocationInfo = msgLocationInfo;
    }

    public MsgLocationInfo getMsgLocationInfo() {
        return msgLocationInfo;
    }

    public void setElectronicFenceInfo(ElectronicFenceInfo electronicFenceInfo) {
        this.electronicFenceInfo = electronicFenceInfo;
    }

    public ElectronicFenceInfo getElectronicFenceInfo() {
        return electronicFenceInfo;
    }

    /**
     * Groups a type code: 0 gives SOS, 1 gives short message, 20 to 23 give hardware, and anything
     * else, for example 53 or an unlisted 99, falls to MSG_CATEGORY_FUNCTION. It reads no instance
     * state.
     */
    public int getMsgCategory(int type){
        switch (type){
            case MSG_TYPE_EMERGENCY_CALL:
                return MSG_CATEGORY_SOS;
            case MSG_TYPE_SHORT_MESSAGE:
                return MSG_CATEGORY_SHORT_MESSAGE;
            case MSG_TYPE_LOW_POWER:
            case MSG_TYPE_SET_CHANGE:
            case MSG_TYPE_FIRMWARE_UPDATE:
            case MSG_TYPE_WATCH_TAKEOFF:
                return MSG_CATEGORY_HARDWARE;
            default:
                return MSG_CATEGORY_FUNCTION;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
