/*
 * Holds one snapshot of word study progress: book, word count, recite count and detail text, and
 * grasping count and detail text. It is a plain serializable bean that can be built empty, copied
 * from another instance, or read from a fastjson JSONObject whose keys match the field names.
 */
package com.obsalin.watch2.Iflytek.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class WordGraspingStateInfo implements Serializable
{
    public WordGraspingStateInfo()
    {

    }

    /**
     * Copies field by field through the setters. The two detail strings are shared rather than
     * duplicated, which is harmless because Java strings are immutable. A null argument throws
     * NullPointerException.
     */
    public WordGraspingStateInfo(WordGraspingStateInfo wordGraspingStateInfo)
    {
        setBook(wordGraspingStateInfo.getBook());
        setWordCount(wordGraspingStateInfo.getWordCount());
        setReciteCount(wordGraspingStateInfo.getReciteCount());
        setReciteDetail(wordGraspingStateInfo.getReciteDetail());
        setGraspingCount(wordGraspingStateInfo.getGraspingCount());
        setGraspingDetail(wordGraspingStateInfo.getGraspingDetail());
    }

    /**
     * A missing integer key becomes 0 through getIntValue, and a missing detail key becomes null
     * through getString, so a partial JSON object still constructs.
     */
    public WordGraspingStateInfo(JSONObject jsonObject)
    {
        setBook(jsonObject.getIntValue("book"));
        setWordCount(jsonObject.getIntValue("wordCount"));
        setReciteCount(jsonObject.getIntValue("reciteCount"));
        setReciteDetail(jsonObject.getString("reciteDetail"));
        setGraspingCount(jsonObject.getIntValue("graspingCount"));
        setGraspingDetail(jsonObject.getString("graspingDetail"));
    }

    public void setBook(int book)
    {
        this.book = book;
    }
    public int getBook()
    {
        return book;
    }

    public void setWordCount(int wordCount)
    {
        this.wordCount = wordCount;
    }
    public int getWordCount()
    {
        return wordCount;
    }

    public void setReciteCount(int reciteCount)
    {
        this.reciteCount = reciteCount;
    }
    public int getReciteCount()
    {
        return reciteCount;
    }

    public void setReciteDetail(String reciteDetail)
    {
        this.reciteDetail = reciteDetail;
    }
    public String getReciteDetail()
    {
        return reciteDetail;
    }

    public void setGraspingCount(int graspingCount)
    {
        this.graspingCount = graspingCount;
    }
    public int getGraspingCount()
    {
        return graspingCount;
    }

    public void setGraspingDetail(String graspingDetail)
    {
        this.graspingDetail = graspingDetail;
    }
    public String getGraspingDetail()
    {
        return graspingDetail;
    }

    /**
     * A fixed serialVersionUID keeps the serialized form's identity stable, instead of letting the
     * runtime compute one from the class shape.
     */
    private static final long serialVersionUID = 4328027850572226181L;
    private int book;
    private int wordCount;
    private int reciteCount;
    private String reciteDetail;
    private int graspingCount;
    private String graspingDetail;
}
