/*
 * Fetches a watch's usage report and chat history from the stat service, and caches the latest
 * report. requestResGetReport fills a ResRequest and adds a listener. The listener parses the
 * reply into SpeechInfo and SportInfo, puts both in the request's response map, stores copies and
 * fires the change subjects. The chat list methods page through a watch's chats in either
 * direction and return DeviceChatInfo lists only through the response map, not the cache. A last
 * chat id is saved per user and watch in shared preferences, and a paging call skips the network
 * when its chat id is below it.
 */
package com.obsalin.watch2.Iflytek.Model.Stat;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * 统计信息的Model
 */

public class StatModel extends BaseModel {

    /**
     * Each set call pushes 0 here. The value carries nothing, so subscribers read the new state
     * through the matching getter.
     */
    private PublishSubject<Integer> sportInfoListChangedEvent = PublishSubject.create();
    private PublishSubject<Integer> speechInfoListChangedEvent = PublishSubject.create();

    /**
     * Holds one watch's report at a time; a new report for any watch replaces it.
     */
    private SportInfo sportInfo;
    private SpeechInfo speechInfo;

    /**
     * Returns the cached report only if it was fetched for the current watch, so after a watch
     * switch callers get null until a new report arrives. getCurrentWatchId must not return null
     * here, since equals is called on it.
     */
    public SportInfo getSportInfo() {
        SportInfo result = null;
        if (sportInfo != null) {
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if (currentWatchId.equals(sportInfo.getWatchId())) {
                result = sportInfo;
            }
        }
        return result;
    }

    /**
     * Stores a copy, so later changes to the caller's object don't reach the cache. A null
     * argument stores an all-default instance.
     */
    public void setSportInfo(SportInfo sportInfo) {
        this.sportInfo = new SportInfo(sportInfo);
        sportInfoListChangedEvent.onNext(0);
    }

    /**
     * Same current-watch check as getSportInfo, applied to the speech counters.
     */
    public SpeechInfo getSpeechInfo() {
        SpeechInfo result = null;
        if (speechInfo != null) {
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if (currentWatchId.equals(speechInfo.getWatchId())) {
                result = speechInfo;
            }
        }
        return result;
    }

    public void setSpeechInfo(SpeechInfo speechInfo) {
        this.speechInfo = new SpeechInfo(speechInfo);
        speechInfoListChangedEvent.onNext(0);
    }

    public PublishSubject<Integer> getSportInfoListChangedEvent() {
        return sportInfoListChangedEvent;
    }

    public PublishSubject<Integer> getSpeechInfoListChangedEvent() {
        return speechInfoListChangedEvent;
    }

    /**
     * 根据手表ID获取统计信息
     *
     * @param rr resRequest
     */
    public void requestResGetReport(ResRequest rr) {

        //请求格式：GET
        //请求参数：
        //watchid  手表ID
        rr.requestUrl = "https://stat.example/watch/getreport";

        Map<String, Object> params = new HashMap<>();

        // Read before sending, so the reply is tagged with the watch that was current then, even
        // if the user switches watches before it returns.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        params.put("watchid", watchId);

        rr.requestParams = params;

        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // handleRequestSuccess runs on every state change, ahead of the code check, so it
                // also sees failed requests.
                StatModel.this.handleRequestSuccess(rr);

                if (rr.finishCode != 10000) {
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(rr.respData);

                JSONObject speechObject = jsonObject.getJSONObject("speech");
                SpeechInfo speechInfo = new SpeechInfo(speechObject, watchId);

                JSONObject sportObject = jsonObject.getJSONObject("sport");
                SportInfo sportInfo = new SportInfo(sportObject, watchId);

                // The response map is replaced, so entries placed in it before are dropped. The
                // map is filled before the cache is updated and the events fire.
                rr.respMap = new HashMap<>();
                rr.respMap.put("speechinfo", speechInfo);
                rr.respMap.put("sportinfo", sportInfo);

                StatModel.this.setSpeechInfo(speechInfo);
                StatModel.this.setSportInfo(sportInfo);
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    //设备聊天记录
    //获取最新的二十条聊天记录
    public void requestGetRecentDeviceChatList(ResRequest rr) {

        // A chatId of -2 is never above zero, so the saved last id check below never skips this
        // call. A createTime of 0 leaves out chat_time.
        requestResGetDeviceChatList(rr, -2, -20, 0);
    }

    //向创建时间较旧方向加载二十条聊天记录
    public void requestGetOldDeviceChatList(ResRequest rr, long chatId, long createTime) {

        requestResGetDeviceChatList(rr, chatId, -20, createTime);
    }

    //向创建时间较新方向加载二十条聊天记录
    public void requestGetNewDeviceChatList(ResRequest rr, long chatId, long createTime) {

        requestResGetDeviceChatList(rr, chatId, 20, createTime);
    }

    //设备聊天记录
    public void requestResGetDeviceChatList(ResRequest rr, long chatId, int count, long createTime) {

        //请求格式：GET
        //请求参数：
        //watchid  手表ID
        //chat_id  聊天ID
        //count    查询方向和数量
        rr.requestUrl = "https://stat.example/watch/get_chat_list";

        Map<String, Object> params = new HashMap<>();

        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        params.put("watchid", watchId);
        params.put("chat_id", String.valueOf(chatId));
        params.put("count", String.valueOf(count));

        // Only a positive time is sent, and it goes as a long, while chat_id and count are sent as
        // strings.
        if (createTime > 0) {

            params.put("chat_time", createTime);
        }

        rr.requestParams = params;

        // Skips the request when a positive chat id is below the saved last id. With a last id of
        // 50, chat id 30 only logs and sends nothing, while 60, 0 or -2 sends. The default of -1,
        // for a watch with no saved id, lets every call send. On the skip path no listener is
        // added and rr is never submitted.
        if (chatId > 0 && chatId < getLastDeviceChatId(watchId)) {

            Log.d("noNeedToGet", "chatId:" + chatId + "last:" + getLastDeviceChatId(watchId));
        } else {

            rr.requestMethod = OurRequest.ResRequestMethod.Get;

            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {

                    StatModel.this.handleRequestSuccess(rr);

                    if (rr.finishCode != 10000) {
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(rr.respData);

                    List<DeviceChatInfo> deviceChatInfoList = new ArrayList<>();

                    // A missing or empty chat_list still puts an empty list in the response map.
                    JSONArray dataArray = jsonObject.getJSONArray("chat_list");
                    if (dataArray != null && !dataArray.isEmpty()) {
                        for (int i = 0; i < dataArray.size(); i++) {

                                DeviceChatInfo deviceChatInfo = new DeviceChatInfo(dataArray.getJSONObject(i));
                                deviceChatInfoList.add(deviceChatInfo);

                        }
                    }
                    // Writes into the existing response map instead of creating one, so rr.respMap
                    // must already be set when this runs.
                    rr.respMap.put("chat_list", deviceChatInfoList);
                }
            });

            AppManager.getInstance().getOurRequestManager().request(rr);
        }

    }

    //记录最新聊天ID
    public void setLastDeviceChatId(String watchId, long msgId) {

        // The key joins the current user's id with the watch id, so each user keeps a separate
        // last id per watch. The current user info must be present.
        String userId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        SharedPreferenceUtil.commitLong("APP_SP_KEY_LAST_MSG_ID_" + userId + "_" + watchId, msgId);
    }

    //获取最新聊天ID
    public long getLastDeviceChatId(String watchId) {

        String userId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        // Returns -1 when nothing has been saved for this user and watch.
        return SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_MSG_ID_" + userId + "_" + watchId, -1);
    }

}
