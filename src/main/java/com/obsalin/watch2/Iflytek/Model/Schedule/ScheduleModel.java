/*
 * Keeps the in-memory list of schedule entries for the current watch and keeps it in step with the
 * server through three requests: fetch, save and delete. Each request method fills the passed
 * ResRequest with its URL, parameters and method, adds a callback, and hands it to the shared
 * request manager. When finishCode is 10000, the callback builds a new list from a copy and passes
 * it to setScheduleInfoList, which replaces the stored list and emits on the change subject.
 * Readers only ever get copies of the list.
 */
package com.obsalin.watch2.Iflytek.Model.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.subjects.PublishSubject;

public class ScheduleModel extends BaseModel {

    /**
     * Only setScheduleInfoList changes this list, and it is never handed out directly.
     */
    private List<ScheduleInfo> scheduleInfoList = new ArrayList<>();

    public ScheduleModel() {
        // A PublishSubject replays nothing, so a subscriber sees only changes made after it
        // subscribes; it reads the current list with getScheduleInfoList.
        scheduleInfoListChangedEvent = PublishSubject.create();
    }

    private PublishSubject<Integer> scheduleInfoListChangedEvent;

    public PublishSubject<Integer> getScheduleInfoListChangedEvent() {
        return scheduleInfoListChangedEvent;
    }

    /**
     * Returns a new list holding the same ScheduleInfo objects: adding or removing on it leaves
     * the stored list alone, but editing an element edits the stored entry.
     */
    public List<ScheduleInfo> getScheduleInfoList() {
        List<ScheduleInfo> scheduleInfoList = new ArrayList<>();
        scheduleInfoList.addAll(this.scheduleInfoList);
        return scheduleInfoList;
    }

    /**
     * Copies the given list in, then emits 0 as a bare change signal; the value carries no data.
     */
    public void setScheduleInfoList(List<ScheduleInfo> scheduleInfoList) {
        this.scheduleInfoList.clear();
        this.scheduleInfoList.addAll(scheduleInfoList);
        this.scheduleInfoListChangedEvent.onNext(0);
    }

    /**
     * 通过scheduleId返回ScheduleInfo
     */
    public ScheduleInfo getScheduleInfo(String scheduleId) {
        // The unsaved id "-1" yields a fresh default entry for editing instead of a lookup.
        if (ScheduleInfo.SCHEDULE_ID_NEW_SCHEDULE.equals(scheduleId)) {
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            return scheduleInfo;
        }
        // A match comes back as a copy, so edits stay off the list until a save succeeds; no match
        // returns null.
        for (ScheduleInfo scheduleInfo : getScheduleInfoList()) {
            if (scheduleInfo.getId().equals(scheduleId)) {
                return new ScheduleInfo(scheduleInfo);
            }
        }
        return null;
    }

    /**
     * 获取日程闹钟列表
     */
    public void requestResGetScheduleList(final ResRequest rr) {
        rr.requestUrl = "https://api.watch.example/watch/gettask";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Sends type 0, the same TYPE_SCHEDULE value that ScheduleInfo's JSON constructor accepts.
        rr.requestParams.put("type", String.valueOf(ScheduleInfo.TYPE_SCHEDULE));

        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The inherited handling runs on every state change, and the list is updated only
                // when finishCode is 10000.
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject json = JSON.parseObject(rr.respData);

                    List<ScheduleInfo> scheduleInfoList = new ArrayList<>();

                    JSONArray scheduleArray = json.getJSONArray("tasks");

                    // A missing or empty tasks array still reaches setScheduleInfoList, which
                    // clears the stored list and emits a change.
                    if (scheduleArray != null && !scheduleArray.isEmpty()) {
                        for (int i = 0; i < scheduleArray.size(); i++) {
                            JSONObject scheduleJson = scheduleArray.getJSONObject(i);
                            ScheduleInfo scheduleInfo = new ScheduleInfo(scheduleJson);
                            scheduleInfoList.add(scheduleInfo);
                        }
                    }
                    setScheduleInfoList(scheduleInfoList);

                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 保存日程闹钟
     */
    public void requestResSaveSchedule(final ResRequest rr, final ScheduleInfo scheduleInfo) {
        rr.requestUrl = "https://api.watch.example/watch/savetask";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // A taskid of "-1" marks a new entry; otherwise the existing id is sent.
        rr.requestParams.put("taskid", scheduleInfo.getId());
        // Repeat, dateTime and status go as decimal strings, so dateTime 1300 is sent as "1300";
        // week is sent as its comma-separated string.
        rr.requestParams.put("repeat", scheduleInfo.getRepeat().toString());
        rr.requestParams.put("taskdatetime", scheduleInfo.getDateTime().toString());
        rr.requestParams.put("week", scheduleInfo.getWeek());
        rr.requestParams.put("content", scheduleInfo.getContent());
        rr.requestParams.put("status", scheduleInfo.getStatus().toString());
        rr.requestParams.put("type", String.valueOf(ScheduleInfo.TYPE_SCHEDULE));

        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                if (rr.finishCode == 10000) {

                    JSONObject json = JSON.parseObject(rr.respData);

                    // The response's taskid serves both as the id for a new entry and as the key
                    // for finding the entry to replace.
                    String taskId = json.getString("taskid");
                    List<ScheduleInfo> scheduleInfoList = getScheduleInfoList();
                    // The passed scheduleInfo object itself is given the new id and stored, so the
                    // caller's reference becomes the listed entry.
                    if (scheduleInfo.getId().equals(ScheduleInfo.SCHEDULE_ID_NEW_SCHEDULE)) {
                        scheduleInfo.setId(taskId);
                        scheduleInfoList.add(scheduleInfo);
                    } else {
                        int updateIndex = -1;
                        // Scans the whole list without stopping, so with duplicate ids the last
                        // match is replaced. indexOf finds that same object because ScheduleInfo
                        // keeps Object's equals, and with no match the list stays as it was.
                        for (ScheduleInfo tmpScheduleInfo : scheduleInfoList) {
                            if (tmpScheduleInfo.getId().equals(taskId)) {
                                updateIndex = scheduleInfoList.indexOf(tmpScheduleInfo);
                            }
                        }
                        if (updateIndex != -1) {
                            scheduleInfo.setId(taskId);
                            scheduleInfoList.set(updateIndex, scheduleInfo);
                        }
                    }
                    // Emits a change even when no entry was replaced.
                    setScheduleInfoList(scheduleInfoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * 删除日程闹钟
     */
    public void requestResDeleteSchedule(final ResRequest rr, final String scheduleId) {
        rr.requestUrl = "https://api.watch.example/watch/deltask";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestParams.put("taskid", scheduleId);

        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                if (rr.finishCode == 10000) {
                    // The removal is done on a copy, which is then stored.
                    List<ScheduleInfo> scheduleInfoList = getScheduleInfoList();
                    for (ScheduleInfo tmpScheduleInfo : scheduleInfoList) {
                        if (tmpScheduleInfo.getId().equals(scheduleId)) {
                            scheduleInfoList.remove(tmpScheduleInfo);
                            setScheduleInfoList(scheduleInfoList);
                            // Leaving the loop right after the removal avoids iterating a list
                            // that has just changed, which would throw
                            // ConcurrentModificationException; with no match, nothing is stored
                            // and no change is emitted.
                            break;
                        }
                    }

                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
