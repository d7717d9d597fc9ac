/*
 * Keeps the current watch's status, settings and class-time task list in step with the server, and
 * tells the UI when any of them changes. Each requestRes method fills the caller's ResRequest with
 * URL, parameters and method, adds a completion listener and submits it through the request
 * manager. On a success finishCode the listener updates state: status and config go to the
 * database, class times stay in the in-memory list, and the Wi-Fi list is returned only via
 * respMap. After each update the matching PublishSubject emits 0, so subscribers must read the new
 * values back through the getters.
 */
package com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class WatchConfigAndStatusModel extends BaseModel {



    /**
     * Null until requestResGetClassTime succeeds or a new task is saved. It is the only copy of
     * class times, since nothing here writes them to the database.
     */
    private List<ClassTimeInfo> classTimeInfoList;



    //事件
    private PublishSubject<Integer> currentWatchStatusInfoChangeEvent = PublishSubject.create();
    /**
     * Each subject emits 0 only as a change signal, never the data itself. Status and config
     * signals fire only for the current watch.
     */
    private PublishSubject<Integer> currentWatchConfigInfoChangeEvent = PublishSubject.create();
    private PublishSubject<Integer> classTimeInfoListChangeEvent = PublishSubject.create();



    /**
     * Reads status from the database for the current watch id on every call, so switching watches
     * changes the result with no refresh here. Returns whatever the database gives, including null
     * when nothing is stored.
     */
    public WatchStatusInfo getCurrentWatchStatusInfo() {

        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        WatchStatusInfo watchStatusInfo = AppManager.getInstance().getDataBase().getWatchStatusInfo(watchId);

        return watchStatusInfo;
    }

    /**
     * Saves status for any watch, but notifies subscribers only when it belongs to the watch that
     * is current at that moment. A status for another watch is stored silently.
     */
    private void setWatchStatusInfo(WatchStatusInfo watchStatusInfo) {

        if(watchStatusInfo != null) {

            AppManager.getInstance().getDataBase().addOrUpdateStatusInfo(watchStatusInfo);

            String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(watchStatusInfo.getWatchId().equals(watchId))
                currentWatchStatusInfoChangeEvent.onNext(0);

        }

    }

    /**
     * Never returns null. When the database has no row, it builds a default with volume 1 and
     * empty timing-switch and Wi-Fi objects. The default is not stored until a setting request
     * succeeds and passes it to setWatchConfigInfo.
     */
    public WatchConfigInfo getCurrentWatchConfigInfo() {

        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getDataBase().getWatchConfigInfo(watchId);

        if(watchConfigInfo == null) {
            watchConfigInfo = new WatchConfigInfo();
            watchConfigInfo.setWatchId(watchId);

            //初始化WatchConfigInfo的一些变量
            watchConfigInfo.setVolume(1);
            watchConfigInfo.setTimingSwitchInfo(new TimingSwitchInfo());
            watchConfigInfo.setCurrentWifiInfo(new WifiInfo());
        }

        return watchConfigInfo;
    }

    /**
     * Writing through here is what makes a change stick, because the handlers below edit the
     * object from getCurrentWatchConfigInfo. Like setWatchStatusInfo, it fires the event only when
     * the config's watch id matches the current watch.
     */
    private void setWatchConfigInfo(WatchConfigInfo watchConfigInfo) {

        if(watchConfigInfo != null) {

            AppManager.getInstance().getDataBase().addOrUpdateConfigInfo(watchConfigInfo);

            String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(watchConfigInfo.getWatchId().equals(watchId))
                currentWatchConfigInfoChangeEvent.onNext(0);
        }
    }

    public List<ClassTimeInfo> getClassTimeInfoList() {
        return classTimeInfoList;
    }

    /**
     * Fires the change event on every call, even when the same list object is passed back after an
     * in-place edit. The save and delete handlers rely on this to notify subscribers.
     */
    public void setClassTimeInfoList(List<ClassTimeInfo> classTimeInfoList) {
        this.classTimeInfoList = classTimeInfoList;

        classTimeInfoListChangeEvent.onNext(0);
    }

    /**
     * The id "-1" marks a new task. It returns a blank template with status 1, empty week and
     * title, begin 86400 (24*60*60) and end 86460, which sit 60 apart. requestResSaveClassTime
     * treats "-1" as a create.
     */
    public ClassTimeInfo getClassTimeInfo(String classTimeId) {
        ClassTimeInfo classTimeInfo = null;
        if("-1".equals(classTimeId)) {
            classTimeInfo = new ClassTimeInfo();
            classTimeInfo.setId(classTimeId);
            classTimeInfo.setStatus(1);
            classTimeInfo.setWeek("");
            classTimeInfo.setTitle("");
            classTimeInfo.setBeginTime(24*60*60L);
            classTimeInfo.setEndTime(24*60*60+60L);
        }
        else if(getClassTimeInfoList() != null) {
            // For other ids it returns a copy of the first cached entry with that id, or null if
            // the list is not loaded or has no match. Editing the copy leaves the cached list
            // untouched until a save succeeds.
            for(ClassTimeInfo info: getClassTimeInfoList()) {
                if(classTimeId.equals(info.getId())) {
                    //从集合中取出的是引用，所以用拷贝构造函数复制一份
                    classTimeInfo = new ClassTimeInfo(info);
                    break;
                }
            }
        }

        return classTimeInfo;
    }

    public PublishSubject<Integer> getCurrentWatchStatusInfoChangeEvent() {
        return currentWatchStatusInfoChangeEvent;
    }

    public PublishSubject<Integer> getCurrentWatchConfigInfoChangeEvent() {
        return currentWatchConfigInfoChangeEvent;
    }

    public PublishSubject<Integer> getClassTimeInfoListChangeEvent() {
        return classTimeInfoListChangeEvent;
    }

    /**
     * The watch id goes into requestParams when the request is built. The handler reads it back
     * from there, so the parsed status is tagged with the watch that was asked about, even if the
     * user has switched watches since.
     */
    public void requestResGetCurrentState(ResRequest rr) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        rr.requestUrl = "https://api.example/watch/getcurrentstate";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // Every handler in this class calls handleRequestSuccess first, before checking
                // finishCode.
                handleRequestSuccess(rr);

                // Unlike the other handlers, this one also parses the body on finishCode 10008.
                if(rr.finishCode == 10000 || rr.finishCode == 10008) {

                    JSONObject jsonObject = JSONObject.parseObject(rr.respData);

                    WatchStatusInfo resultWatchStatusInfo = null;

                    // The status object must sit under the "watch" key. If that key is missing,
                    // resultWatchStatusInfo stays null.
                    JSONObject jsonWatchStatuesInfo = jsonObject.getJSONObject("watch");

                    if (jsonWatchStatuesInfo !=null) {

                        resultWatchStatusInfo = new WatchStatusInfo(jsonWatchStatuesInfo, (String)rr.requestParams.get("watchid"));

                    }

                    //解析失败时设置错误码
                    if (resultWatchStatusInfo == null) {

                        // Overwrites the success code, so anything that reads finishCode after
                        // this listener sees 11. In that case respMap is not filled.
                        rr.finishCode = 11;

                    } else {
                        //封装到respMap中
                        rr.respMap = new HashMap<String, Object>();
                        // Callers get the parsed status under "watch_currentstate", as well as
                        // through the model's event.
                        rr.respMap.put("watch_currentstate", resultWatchStatusInfo);

                        //解析完成后对Model中的数据进行设置
                        setWatchStatusInfo(resultWatchStatusInfo);

                    }
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    public void requestResGetSets(ResRequest rr) {

        // Captured before the request is sent, so the config that comes back is saved under the
        // watch it was fetched for. The current watch at response time does not matter.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", watchId);

        rr.requestUrl = "https://api.example/watch/getSets";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    JSONObject jsonObject = JSON.parseObject(rr.respData);

                    // The whole config is rebuilt from the response, so stored local values not in
                    // the reply are replaced by whatever the WatchConfigInfo constructor produces.
                    WatchConfigInfo watchConfigInfo = new WatchConfigInfo(watchId, jsonObject);

                    //设置新的配置信息
                    setWatchConfigInfo(watchConfigInfo);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Same request with no "data" parameter.
     */
    public void requestResPostSetsWatch(ResRequest rr, int value, int type) {

        requestResPostSetsWatch(rr, value, type, null);
    }

    /**
     * Sets one on/off-style setting chosen by type, sent as string "value" and "type". extraData
     * goes out as "data" only when it is not null.
     */
    public void requestResPostSetsWatch(ResRequest rr, int value, int type, String extraData) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(value));
        params.put("type", String.valueOf(type));

        if(extraData != null) {
            params.put("data", extraData);
        }

        rr.requestUrl = "https://api.example/watch/setswitch";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //获取当前的配置信息
                    WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                    //根据不同Type设置数值
                    switch (type) {
                        // Each type from 0 to 10 updates exactly one field; type 10 may also
                        // update a second field. An unknown type changes nothing, but the config
                        // is still saved and the event still fires.
                        case 0:
                            watchConfigInfo.setStrangeCall(value);
                            break;
                        case 1:
                            watchConfigInfo.setNoDisturb(value);
                            break;
                        case 2:
                            watchConfigInfo.setReservePower(value);
                            break;
                        case 3:
                            watchConfigInfo.setCallPosition(value);
                            break;
                        case 4:
                            watchConfigInfo.setDisAllowShutdown(value);
                            break;
                        case 5:
                            watchConfigInfo.setAutoAnswer(value);
                            break;
                        case 6:
                            watchConfigInfo.setPowerSaveMode(value);
                            break;
                        case 7:
                            watchConfigInfo.setAutoDeleteTimeoutSchedule(value);
                            break;
                        case 8:
                            watchConfigInfo.setAccurateWalkNumMode(value);
                            break;
                        case 9:
                            watchConfigInfo.setVoLTEMode(value);
                            break;
                        // For type 10, extraData holds the data limit. It must be a decimal
                        // integer string, because it is parsed with Integer.parseInt. For example,
                        // value 1 with extraData "500" sets the mode to 1 and the limit to 500.
                        case 10:
                            watchConfigInfo.setDataLimitMode(value);
                            if(extraData != null) {
                                watchConfigInfo.setDataLimitNumber(Integer.parseInt(extraData));
                            }
                            break;
                        default:
                            break;
                    }

                    //设置新的配置信息
                    setWatchConfigInfo(watchConfigInfo);
                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * wifiInfo must not be null, since its ssid, pwd and mac are read while building the
     * parameters. enable is sent as a string.
     */
    public void requestResPostSetWifi(ResRequest rr, int enable, WifiInfo wifiInfo) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("enable", String.valueOf(enable));
        params.put("ssid", wifiInfo.getSsid());
        params.put("pwd", wifiInfo.getPwd());
        params.put("mac", wifiInfo.getMac());

        rr.requestUrl = "https://api.example/watch/setwifi";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //获取当前的配置信息
                    WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                    watchConfigInfo.setWifiEnable(enable);
                    // The caller's wifiInfo object itself becomes the current network in the
                    // config. Changes the caller makes to it later will show up in the next save
                    // of this config.
                    watchConfigInfo.setCurrentWifiInfo(wifiInfo);

                    setWatchConfigInfo(watchConfigInfo);
                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Changes no model state and fires no event. The scanned networks reach the caller only
     * through respMap.
     */
    public void requestResGetWifis(ResRequest rr) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());


        rr.requestUrl = "https://api.example/watch/getwifis";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    JSONObject jsonObject = JSON.parseObject(rr.respData);

                    List<WifiInfo> wifiInfoList = new ArrayList<>();

                    // A missing or empty "list" array gives an empty list, not null. Callers can
                    // iterate wifiInfoList without a null check.
                    JSONArray jsonArray= jsonObject.getJSONArray("list");
                    if(jsonArray != null && !jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            WifiInfo wifiInfo = new WifiInfo(jsonArray.getJSONObject(i));

                            wifiInfoList.add(wifiInfo);
                        }
                    }

                    //封装到respMap中
                    rr.respMap = new HashMap<String, Object>();
                    rr.respMap.put("wifiInfoList", wifiInfoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    public void requestResRemotesShutdown(ResRequest rr) {

        // Captured up front so that, after success, the watch marked offline is the one that was
        // shut down.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", watchId);

        rr.requestUrl = "https://api.example/watch/remoteshutdown";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //设置WatchManager中的列表的状态
                    List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();

                    if(watchInfoList != null) {

                        // The loop does not stop at the first match, so every entry with this id
                        // is marked offline.
                        for (WatchInfo watchInfo : watchInfoList) {

                            if (watchInfo.getId().equals(watchId)) {
                                watchInfo.setIsOnline(false);
                            }
                        }

                        // The changed list is handed back through setWatchInfoList, not left as an
                        // in-place edit only. Nothing happens if the watch manager has no list
                        // loaded.
                        AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);

                    }
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 设置手表音量
     * @param rr
     * @param volumeLevel 音量等级
     */
    public void requestResSetVolume(ResRequest rr, int volumeLevel) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(volumeLevel));

        rr.requestUrl = "https://api.example/watch/setvolume";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //获取当前的配置信息
                    WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();

                    // Only the volume field changes. If no config was stored, the default built by
                    // getCurrentWatchConfigInfo, with volume 1, is overwritten and saved.
                    watchConfigInfo.setVolume(volumeLevel);

                    //设置新的配置信息
                    setWatchConfigInfo(watchConfigInfo);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);

    }

    /**
     * Type "1" matches the type that requestResSaveClassTime sends, so this fetch returns the same
     * kind of task that the save creates.
     */
    public void requestResGetClassTime(ResRequest rr) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("type", "1");

        rr.requestUrl = "https://api.example/watch/gettask";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    // Replaces the whole cached list rather than merging. A missing or empty
                    // "tasks" array leaves an empty list, not null, and the change event still
                    // fires.
                    List<ClassTimeInfo> classTimeInfoList = new ArrayList<>();

                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    JSONArray jsonArray= jsonObject.getJSONArray("tasks");
                    if(jsonArray != null && !jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            ClassTimeInfo classTimeInfo = new ClassTimeInfo(jsonArray.getJSONObject(i));

                            classTimeInfoList.add(classTimeInfo);
                        }
                    }

                    //解析完成后对Model中的数据进行设置
                    setClassTimeInfoList(classTimeInfoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Sends "-1" as taskid for a new task, using the template from getClassTimeInfo, or the real
     * id for an edit. taskdatetime joins begin and end with a comma, e.g. "86400,86460" for the
     * template. The caller's object is changed and stored in the cache, so it should be a copy
     * such as getClassTimeInfo returns.
     */
    public void requestResSaveClassTime(ResRequest rr, final ClassTimeInfo classTimeInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        params.put("taskid", classTimeInfo.getId());

        params.put("repeat", "1");
        params.put("taskdatetime", classTimeInfo.getBeginTime() + "," + classTimeInfo.getEndTime());

        params.put("week", classTimeInfo.getWeek());
        params.put("content", classTimeInfo.getTitle());
        params.put("status", String.valueOf(classTimeInfo.getStatus()));

        params.put("type", "1");

        rr.requestUrl = "https://api.example/watch/savetask";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //从服务器得到id
                    String id = JSON.parseObject(rr.respData).getString("taskid");

                    //判断是新建的还是旧的，然后对classTimeInfoList相应进行相应操作
                    //新建
                    if(classTimeInfo.getId().equals("-1")) {
                        //使用新id
                        classTimeInfo.setId(id);

                        // The list may still be null if no fetch has run yet, so a new list is
                        // started to hold the created task.
                        if(classTimeInfoList == null) {
                            classTimeInfoList = new ArrayList<>();
                        }

                        classTimeInfoList.add(classTimeInfo);
                    }
                    //旧的
                    else if(classTimeInfoList != null){
                        // The scan runs to the end without breaking, so nIndex ends at the last
                        // entry whose id matches the returned taskid. For an edit this is done
                        // only when the list is loaded; otherwise the list stays null.
                        int nIndex = -1;
                        for(ClassTimeInfo info:classTimeInfoList) {
                            if(info.getId().equals(id)) {
                                nIndex = classTimeInfoList.indexOf(info);
                            }
                        }

                        // If no cached entry matches, the list is left unchanged, but
                        // setClassTimeInfoList below still fires the event.
                        if(nIndex != -1) {
                            classTimeInfo.setId(id);
                            classTimeInfoList.set(nIndex, classTimeInfo);
                        }


                    }

                    setClassTimeInfoList(classTimeInfoList);

                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * On success, drops the task with this id from the cache. If the list is empty, not loaded or
     * has no match, nothing changes and no event fires.
     */
    public void requestResDelClassTime(ResRequest rr, final String classTimeId) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("taskid", classTimeId);

        rr.requestUrl = "https://api.example/watch/deltask";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    if(classTimeInfoList != null && !classTimeInfoList.isEmpty()) {

                        //删除对应的数据
                        for(ClassTimeInfo classTimeInfo: classTimeInfoList) {
                            if(classTimeInfo.getId().equals(classTimeId)) {
                                // The break right after removal is needed because the list is
                                // being changed while the for-each loop walks it. Carrying on
                                // would make its iterator fail.
                                classTimeInfoList.remove(classTimeInfo);
                                setClassTimeInfoList(classTimeInfoList);
                                break;
                            }
                        }
                    }
                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * The two enable flags are sent as "1" or "0", and the times as their string values. On
     * success, the caller's timingSwitchInfo object itself is stored in the config.
     */
    public void requestResSetTimingSwitch(ResRequest rr, final TimingSwitchInfo timingSwitchInfo) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        params.put("onenable", timingSwitchInfo.isOnEnable()? "1":"0");
        params.put("ontime", String.valueOf(timingSwitchInfo.getOnTime()));

        params.put("offenable", timingSwitchInfo.isOffEnable()? "1":"0");
        params.put("offtime", String.valueOf(timingSwitchInfo.getOffTime()));

        rr.requestUrl = "https://api.example/watch/timingswitch";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //获取当前的配置信息
                    WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();

                    watchConfigInfo.setTimingSwitchInfo(timingSwitchInfo);

                    //设置新的配置信息
                    setWatchConfigInfo(watchConfigInfo);

                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * On success, only alertMode changes in the config of the watch that is current at response
     * time. The config is then saved and the event fires.
     */
    public void requestResSetAlertMode(ResRequest rr, final int alertMode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(alertMode));

        rr.requestUrl = "https://api.example/watch/setalertmode";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {

                    //获取当前的配置信息
                    WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();

                    watchConfigInfo.setAlertMode(alertMode);

                    //设置新的配置信息
                    setWatchConfigInfo(watchConfigInfo);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Builds its own ResRequest, and requestResPullGpsData submits it to the request manager. The
     * extra listener is added after that submission.
     */
    public void requestPullGpsData() {

        ResRequest rr = new ResRequest();

        this.requestResPullGpsData(rr);

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                if(rr.state == OurRequest.ResRequestState.Getting) {
                    return;
                }

                if(rr.isFinished()) {

                }

            }
        });

    }

    /**
     * Sets only URL and method. rr.requestParams is left as the caller set it, so no watch id is
     * added here.
     */
    public void requestResPullGpsData(ResRequest rr) {

        rr.requestUrl = "https://api.example/watch/pullgpsdata";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        //请求结束时处理数据
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                handleRequestSuccess(rr);

                if(rr.finishCode == 10000) {
                }

            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
