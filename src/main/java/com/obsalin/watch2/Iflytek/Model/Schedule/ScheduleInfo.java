/*
 * Holds one schedule reminder as a mutable record. It can be built with defaults, from a server
 * JSON object, or as a field-by-field copy, and it moves between Android components as a
 * Parcelable. The repeat days live in week as a comma-separated string of day numbers 1 to 7,
 * which getWeekIntList and setWeekByIntList convert to and from a list. writeToParcel and
 * readFromParcel must keep the same field order, because the parcel carries no field names.
 */
package com.obsalin.watch2.Iflytek.Model.Schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleInfo implements Parcelable{

    /**
     * Holds "-1" for an entry not yet saved; ScheduleModel swaps it for the server's taskid after
     * a successful save.
     */
    private String id;//id 更新:"id",新增填"-1", String
    private Integer repeat;//是否选择重复 1 选择 0 非选择, int
    private String content;//内容, String
    private Long dateTime;//时间时间戳，单位：秒，Long
    /**
     * Comma-separated day numbers such as "1,3,5", the form that setWeekByIntList writes.
     */
    private String week;//选择重复日期", String
    private Integer status;//智能模式选择状态 1选中 0未选中 , int

    private String creator;//创建人, String


    public static final String SCHEDULE_ID_NEW_SCHEDULE = "-1";

    public static final int NOT_REPEAT = 0;
    public static final int REPEAT = 1;

    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    public static final int TYPE_SCHEDULE = 0;



    public static final SimpleDateFormat SCHEDULE_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    /**
     * Defaults for a new entry are an unsaved id, repeating on day 1, status on, and a time five
     * minutes ahead; for example, a current time of 1,000,000 ms gives 1,000 + 300 = 1,300 s.
     */
    public ScheduleInfo(){
        setId(SCHEDULE_ID_NEW_SCHEDULE);
        setRepeat(REPEAT);
        setContent("");
        setDateTime(System.currentTimeMillis() / 1000 + 5 * 60);
        setWeek("1");
        setStatus(STATUS_ON);
        setCreator("");
    }

    /**
     * Reads the fields of one item from the server's tasks array, and a type other than
     * TYPE_SCHEDULE leaves every field null. The time key is taskdatetime, the same name the save
     * request sends.
     */
    public ScheduleInfo(JSONObject json){
        int type = json.getInteger("type");
        if(type == TYPE_SCHEDULE){
            setId(json.getString("id"));
            setRepeat(json.getInteger("repeat"));
            setContent(json.getString("content"));
            setDateTime(json.getLong("taskdatetime"));
            setWeek(json.getString("week"));
            setStatus(json.getInteger("status"));
            setCreator(json.getString("creator"));
        }
    }

    /**
     * Copies each field, so a caller can edit the result without changing the entry held in
     * ScheduleModel's list.
     */
    public ScheduleInfo(ScheduleInfo scheduleInfo){
        setId(scheduleInfo.getId());
        setRepeat(scheduleInfo.getRepeat());
        setContent(scheduleInfo.getContent());
        setDateTime(scheduleInfo.getDateTime());
        setWeek(scheduleInfo.getWeek());
        setStatus(scheduleInfo.getStatus());
        setCreator(scheduleInfo.getCreator());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Tests each day 1 to 7 for its digit in week, so the result is ascending whatever the
     * string's order: "5,1" gives [1, 5]. This needs week to be non-null.
     */
    public List<Integer> getWeekIntList(){
        List<Integer> weekList = new ArrayList<>();
        for(int weekNum = 1; weekNum <= 7; weekNum++){
            if (getWeek().contains(String.valueOf(weekNum))){
                weekList.add(weekNum);
            }
        }
        return weekList;
    }

    /**
     * Rebuilds week in ascending order, comma-separated with no trailing comma, and drops
     * duplicates and values outside 1 to 7; for example, [5, 1, 5, 9] gives "1,5", and an empty
     * list gives an empty string.
     */
    public void setWeekByIntList(List<Integer> weekIntList){
        String weekStr = "";
        for(int weekNum = 1; weekNum <= 7; weekNum++){
            if (weekIntList.contains(weekNum)){
                if(!weekStr.equals("")){
                    weekStr += ",";
                }
                weekStr += String.valueOf(weekNum);
            }
        }
        setWeek(weekStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeInt(this.repeat);
        parcel.writeString(this.content);
        parcel.writeLong(this.dateTime);
        parcel.writeString(this.week);
        parcel.writeInt(this.status);
        parcel.writeString(this.creator);
    }

    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {

        @Override
        public ScheduleInfo createFromParcel(Parcel parcel) {
            // The default constructor's values are all overwritten by readFromParcel straight
            // after.
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.readFromParcel(parcel);
            return scheduleInfo;
        }

        @Override
        public ScheduleInfo[] newArray(int i) {
            return new ScheduleInfo[i];
        }

    };

    /**
     * Reads in the same order that writeToParcel wrote.
     */
    public void readFromParcel(Parcel parcel){
        this.id = parcel.readString();
        this.repeat = parcel.readInt();
        this.content = parcel.readString();
        this.dateTime = parcel.readLong();
        this.week = parcel.readString();
        this.status = parcel.readInt();
        this.creator = parcel.readString();
    }
}
