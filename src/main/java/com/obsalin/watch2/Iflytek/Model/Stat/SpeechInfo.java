/*
 * Counts how often a watch used voice interaction in five categories, tagged with the id of the
 * watch they were fetched for. StatModel builds it from the speech object of the report reply and
 * stores a copy. Its getter hands that copy out only while the tagged watch id equals the current
 * watch. All counters default to 0, so null arguments leave them at 0.
 */
package com.obsalin.watch2.Iflytek.Model.Stat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 智能交互信息
 */

public class SpeechInfo implements Serializable {

    private static final long serialVersionUID = 5227095286169066310L;
    private String watchId = "";
    private int chat = 0;
    private int translation = 0;
    private int poetry = 0;
    private int calculate = 0;
    private int funPlay = 0;

    public SpeechInfo() {

    }

    public SpeechInfo(JSONObject jsonObject, String watchId) {
        if (watchId != null) {
            this.watchId = watchId;
        }
        if (jsonObject != null) {
            this.chat = jsonObject.getIntValue("chat");
            this.translation = jsonObject.getIntValue("translation");
            this.poetry = jsonObject.getIntValue("poetry");
            this.calculate = jsonObject.getIntValue("calculate");
            // The JSON key is all lowercase funplay, unlike the field name. getIntValue yields 0
            // for any missing key.
            this.funPlay = jsonObject.getIntValue("funplay");

        }
    }

    public SpeechInfo(SpeechInfo other) {
        if (other != null) {
            this.watchId = other.getWatchId();
            this.chat = other.getChat();
            this.translation = other.getTranslation();
            this.poetry = other.getPoetry();
            this.calculate = other.getCalculate();
            this.funPlay = other.getFunPlay();

        }
    }

    public int getTranslation() {
        return translation;
    }

    public String getWatchId() {
        return watchId;
    }

    public int getChat() {
        return chat;
    }

    public int getPoetry() {
        return poetry;
    }

    public int getCalculate() {
        return calculate;
    }

    public int getFunPlay() {
        return funPlay;
    }

    /**
     * Sum of all five counters. For example, chat 3, calculate 1, translation 2, funPlay 0 and
     * poetry 4 give 10. This is plain int addition, so totals past Integer.MAX_VALUE would wrap.
     */
    public int getInteraction() {
        return chat + calculate + translation + funPlay + poetry;
    }
}
