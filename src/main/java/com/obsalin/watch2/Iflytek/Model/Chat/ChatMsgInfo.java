/*
 * Holds one chat message. It is filled either from a server JSON object or field by field through
 * setters when rows are read back from the local database. The JSON constructor sets every field
 * except filePath and state, which stay null and 0 until set locally. BaseDataBase stores state in
 * the is_read column and filePath in voice_local_path.
 */
package com.obsalin.watch2.Iflytek.Model.Chat;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 一条聊天消息；content 为语音在云存储中的 id，filePath 为已下载的本地文件
 */
public class ChatMsgInfo implements Serializable {

    private static final long serialVersionUID = 812410293364113629L;

    /**
     * One formatter is shared by every instance; the JSON constructor passes it to
     * DateTimeUtils.getDate and keeps the result as text in time.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private String msgId;
    private String groupId;
    private String senderId;
    private String senderName;
    private String senderHeadImageUrl;
    private int type;
    private String content;
    private String time;
    private int duration;
    /**
     * Set only locally; a null here never clears a stored path, because addChatMsg drops the
     * column from its update when this is null.
     */
    private String filePath;
    /**
     * addChatMsg treats 0 as a value that must not overwrite a stored one, so a nonzero state
     * saved earlier survives later refetches of the same message.
     */
    private int state;

    public ChatMsgInfo() {
    }

    public ChatMsgInfo(JSONObject json) {
        this.msgId = json.getString("msgid");
        this.groupId = json.getString("groupid");
        this.senderId = json.getString("senderid");
        this.senderName = json.getString("sendername");
        this.senderHeadImageUrl = json.getString("senderheadimageurl");
        // getIntValue gives 0 when a key is missing while getString gives null, so an absent type
        // or duration reads as 0.
        this.type = json.getIntValue("type");
        this.content = json.getString("content");
        this.time = DateTimeUtils.getDate(json.getString("time"), TIME_SDF);
        this.duration = json.getIntValue("duration");
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderHeadImageUrl() {
        return senderHeadImageUrl;
    }

    public void setSenderHeadImageUrl(String senderHeadImageUrl) {
        this.senderHeadImageUrl = senderHeadImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
