/*
 * Holds one daily habit entry, filled with defaults for a new habit, from a server JSON object, or
 * copied field by field from a ScheduleInfo. The week field is a comma-separated list of day
 * numbers 1 to 7, and the last two methods convert it to and from a list of integers.
 */
package com.obsalin.watch2.Iflytek.Model.Habit;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Common.Time.DateTimeUtil;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HabitInfo implements Serializable
{
    /**
     * The JSON constructor fills fields only when the object's "type" equals this value.
     */
    public static final int TYPE_HABIT = 2;             // 日常习惯的项目标识
    public static final int REPEAT = 1;
    public static final int NOT_REPEAT = 0;

    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    public static final String HABIT_ID_NEW_HABIT = "-1";           // 新增习惯id用-1

    public static final SimpleDateFormat HABIT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static final long serialVersionUID = 1582066153170797841L;

    private String id;
    private Integer repeat;
    private String content;
    private Long dateTime;
    private String week;
    private Integer status;
    private String creator;

    /**
     * Defaults for a habit not yet created: the new-habit id, repeating, empty content, 08:00
     * parsed with an "HH:mm" pattern, days 1 to 5, and switched off.
     */
    public HabitInfo()
    {
        this.setId(HABIT_ID_NEW_HABIT);
        this.setRepeat(REPEAT);
        this.setContent("");
        this.setDateTime(DateTimeUtil.parseToMillis("08:00", new SimpleDateFormat("HH:mm", Locale.getDefault())));
        this.setWeek("1,2,3,4,5");
        this.setStatus(STATUS_OFF);
        this.setCreator("");
    }

    /**
     * For any other type no setter runs, so every field stays null.
     */
    public HabitInfo(JSONObject dataObject)
    {
        if (dataObject.getInteger("type") == TYPE_HABIT)
        {
            this.setId(dataObject.getString("id"));
            this.setRepeat(dataObject.getInteger("repeat"));
            this.setContent(dataObject.getString("content"));
            this.setDateTime(dataObject.getLong("taskdatetime"));
            this.setWeek(dataObject.getString("week"));
            this.setStatus(dataObject.getInteger("status"));
            this.setCreator(dataObject.getString("creator"));
        }
    }

    public HabitInfo(ScheduleInfo scheduleInfo)
    {
        this.setId(scheduleInfo.getId());
        this.setRepeat(scheduleInfo.getRepeat());
        this.setContent(scheduleInfo.getContent());
        this.setDateTime(scheduleInfo.getDateTime());
        this.setWeek(scheduleInfo.getWeek());
        this.setStatus(scheduleInfo.getStatus());
        this.setCreator(scheduleInfo.getCreator());
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Integer getRepeat()
    {
        return repeat;
    }

    public void setRepeat(Integer repeat)
    {
        this.repeat = repeat;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Long getDateTime()
    {
        return dateTime;
    }

    public void setDateTime(Long dateTime)
    {
        this.dateTime = dateTime;
    }

    public String getWeek()
    {
        return week;
    }

    public void setWeek(String week)
    {
        this.week = week;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public String getCreator()
    {
        return creator;
    }

    public void setCreator(String creator)
    {
        this.creator = creator;
    }

    /**
     * Tests each digit 1 to 7 by substring, so "1,3,5" gives [1, 3, 5]; the result is always in
     * ascending order.
     */
    public List<Integer> getWeekIntList()
    {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= 7; i++){
            if(this.getWeek().contains(String.valueOf(i))){
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Builds the string in ascending day order, ignoring duplicates and values outside 1 to 7; [5,
     * 1, 5] gives "1,5" and an empty list gives "".
     */
    public void setWeekByIntList(List<Integer> list)
    {
        String s = "";
        for (int i = 1; i <= 7; i++)
        {
            if (list.contains(i))
            {
                if (!s.equals("")) s = s.concat(",");
                s = s.concat(String.valueOf(i));
            }
        }
        this.setWeek(s);
    }
}
