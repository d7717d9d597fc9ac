/*
 * Answer statistics nested inside one study progress record: a word count, an answer count, an
 * accuracy kept as text and a timeout value. StudyProgressInfo builds it from its answerstatistics
 * object. Unlike that outer record, this one reads camelCase keys such as wordCount.
 */
package com.obsalin.watch2.Iflytek.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 答案统计信息
 */
public class AnswerStatisticsInfo implements Serializable {
    private static final long serialVersionUID = 441066127415550682L;
    private int wordCount;
    private int answerCount;
    /**
     * Kept as the server's string, not parsed to a number.
     */
    private String accuracy;
    private long timeout;

    public AnswerStatisticsInfo() {

    }

    /**
     * Requires a non-null source; values pass through the setters.
     */
    public AnswerStatisticsInfo(AnswerStatisticsInfo other) {
        this.setWordCount(other.getWordCount());
        this.setAnswerCount(other.getAnswerCount());
        this.setAccuracy(other.getAccuracy());
        this.setTimeout(other.getTimeout());
    }

    /**
     * Requires a non-null object. Missing counts and timeout read as 0, and a missing accuracy
     * reads as null.
     */
    public AnswerStatisticsInfo(JSONObject jsonObject) {
        this.setWordCount(jsonObject.getIntValue("wordCount"));
        this.setAnswerCount(jsonObject.getIntValue("answerCount"));
        this.setAccuracy(jsonObject.getString("accuracy"));
        this.setTimeout(jsonObject.getLongValue("timeout"));
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }
}
