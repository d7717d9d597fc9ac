/*
 * One progress record for a book, returned by StudyModel's per-book progress request. It holds
 * study time, book, completion, studied words and grasped words as strings, plus nested answer
 * statistics. The JSON constructor reads lowercase keys and builds the nested AnswerStatisticsInfo
 * from the answerstatistics object. The copy constructor copies the strings and the book, but
 * shares the same AnswerStatisticsInfo instance with its source. A change made to it through one
 * object therefore shows in the other.
 */
package com.obsalin.watch2.Iflytek.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 学习进度信息
 */
public class StudyProgressInfo implements Serializable {
    private static final long serialVersionUID = 3533374972716353523L;

    private String studyTime;
    private int book;
    /**
     * Kept as the server's string; no number is parsed from it.
     */
    private String complete;
    private String studyWord;
    private String graspingWord;
    private AnswerStatisticsInfo answerStatisticsInfo;

    public StudyProgressInfo() {

    }

    /**
     * Requires a non-null source; values pass through the setters.
     */
    public StudyProgressInfo(StudyProgressInfo other) {
        this.setStudyTime(other.getStudyTime());
        this.setBook(other.getBook());
        this.setComplete(other.getComplete());
        this.setStudyWord(other.getStudyWord());
        this.setGraspingWord(other.getGraspingWord());
        this.setAnswerStatisticsInfo(other.getAnswerStatisticsInfo());
    }

    public StudyProgressInfo(JSONObject jsonObject) {
        this.setStudyTime(jsonObject.getString("studytime"));
        this.setBook(jsonObject.getIntValue("book"));
        this.setComplete(jsonObject.getString("complete"));
        this.setStudyWord(jsonObject.getString("studyword"));
        this.setGraspingWord(jsonObject.getString("graspingword"));
        // The nested object must be present, because AnswerStatisticsInfo's JSON constructor reads
        // from it directly.
        JSONObject answerStatisticsObj = jsonObject.getJSONObject("answerstatistics");
        this.setAnswerStatisticsInfo(new AnswerStatisticsInfo(answerStatisticsObj));
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public int getBook() {
        return book;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getComplete() {
        return complete;
    }

    public void setStudyWord(String studyWord) {
        this.studyWord = studyWord;
    }

    public String getStudyWord() {
        return studyWord;
    }

    public void setGraspingWord(String graspingWord) {
        this.graspingWord = graspingWord;
    }

    public String getGraspingWord() {
        return graspingWord;
    }

    public void setAnswerStatisticsInfo(AnswerStatisticsInfo answerStatisticsInfo) {
        this.answerStatisticsInfo = answerStatisticsInfo;
    }

    public AnswerStatisticsInfo getAnswerStatisticsInfo() {
        return answerStatisticsInfo;
    }

}
