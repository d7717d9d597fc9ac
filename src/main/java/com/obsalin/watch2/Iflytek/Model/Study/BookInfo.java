/*
 * One entry of the book list from StudyModel's books request, with a string id, a publish value
 * and an int book. StudyModel caches a list of these and announces each new list through its book
 * change subject.
 */
package com.obsalin.watch2.Iflytek.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 书籍信息
 */
public class BookInfo implements Serializable {
    private static final long serialVersionUID = -8800642559681658373L;
    private String id;
    private String publish;
    private int book;

    public BookInfo() {

    }

    /**
     * Requires a non-null source; copies each value through the setters.
     */
    public BookInfo(BookInfo other) {
        this.setId(other.getId());
        this.setPublish(other.getPublish());
        this.setBook(other.getBook());
    }

    /**
     * Requires a non-null object. A missing book reads as 0 and missing strings as null.
     */
    public BookInfo(JSONObject jsonObject) {
        this.setId(jsonObject.getString("id"));
        this.setPublish(jsonObject.getString("publish"));
        this.setBook(jsonObject.getIntValue("book"));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getPublish() {
        return publish;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public int getBook() {
        return book;
    }
}
