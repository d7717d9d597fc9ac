/*
 * Holds one chat record of a watch: its id, creation time, a raw URL and three texts. StatModel
 * builds one from each element of the server's chat_list array through the JSONObject constructor
 * and returns them, in reply order, in the request's response map. The copy constructor gives a
 * separate holder whose fields start equal to the other's. A null source in either constructor
 * leaves the defaults, 0 for the numbers and null for the strings.
 */
package com.obsalin.watch2.Iflytek.Model.Stat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 设备聊天信息
 */

public class DeviceChatInfo implements Serializable {

    private static final long serialVersionUID = -8072938505614513517L;
    private long chatId;
    private long createTime;
    private String rawUrl;
    private String text;
    private String rawText;
    private String answerText;

    public DeviceChatInfo() {

    }

    public DeviceChatInfo(DeviceChatInfo other) {
        if (other != null) {
            this.chatId = other.getChatId();
            this.createTime = other.getCreateTime();
            this.rawUrl = other.getRawUrl();
            this.text = other.getText();
            this.rawText = other.getRawText();
            this.answerText = other.getAnswerText();
        }
    }

    /**
     * Keys are snake_case. fastjson's getLongValue gives 0 for a missing chat_id or create_time,
     * and getString gives null for a missing raw_url, text, raw_text or answer_text.
     */
    public DeviceChatInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            setChatId(jsonObject.getLongValue("chat_id"));
            setCreateTime(jsonObject.getLongValue("create_time"));
            setRawUrl(jsonObject.getString("raw_url"));
            setText(jsonObject.getString("text"));
            setRawText(jsonObject.getString("raw_text"));
            setAnswerText(jsonObject.getString("answer_text"));

        }
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }
}
