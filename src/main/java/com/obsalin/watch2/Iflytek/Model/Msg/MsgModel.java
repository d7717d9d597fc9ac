/*
 * Keeps the in-memory notification and bind-request lists and issues the server calls that fill or
 * act on them. Each request method fills in a ResRequest's address, method and parameters, appends
 * a listener to its handleBlockList and submits it through the app's OurRequestManager. The
 * listener first runs handleRequestSuccess and only on finish code 10000 reads the response.
 * Replacing either list fires its PublishSubject so subscribers can reload, and
 * isExistUnreadBindRequest checks the stored bind requests against a last-read time kept in shared
 * preferences.
 */
package com.obsalin.watch2.Iflytek.Model.Msg;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class MsgModel extends BaseModel {

    /**
     * Emits 0 each time the matching setter runs; the value carries no data, and as a
     * PublishSubject it reaches only observers subscribed at that moment.
     */
    public PublishSubject<Integer> msgInfoListChangedEvent = PublishSubject.create();
    public PublishSubject<Integer> bindRequestInfoListChangeEvent = PublishSubject.create();

    /**
     * Both lists stay null until a setter is first called, directly or from a successful response.
     */
    private List<MsgInfo> msgInfoList;
    private List<BindRequestInfo> bindRequestInfoList;//绑定请求消息

    /**
     * Replaces the whole list rather than merging, then signals observers.
     */
    public void setMsgInfoList(List<MsgInfo> msgInfoList) {
        this.msgInfoList = msgInfoList;
        msgInfoListChangedEvent.onNext(0);
    }

    public List<MsgInfo> getMsgInfoList() {
        return msgInfoList;
    }

    public void setBindRequestInfoList(List<BindRequestInfo> bindRequestInfoList) {
        this.bindRequestInfoList = bindRequestInfoList;
        bindRequestInfoListChangeEvent.onNext(0);
    }

    public List<BindRequestInfo> getBindRequestInfoList() {
        return bindRequestInfoList;
    }

    //根据绑定请求列表与上次阅读时间判断是否有新的绑定请求需要处理
    public boolean isExistUnreadBindRequest() {
        // Requires bindRequestInfoList to have been set, since it is iterated directly. A request
        // counts only if it is unhandled, not sent by the current user, and its timestamp is later
        // than the stored last-read time. The default of 0 means any such request counts before a
        // time has been saved. For example, last read 1500 and request time 1800 gives true, while
        // 1200 is skipped.
        for (BindRequestInfo bindRequestInfo : bindRequestInfoList) {
            if (bindRequestInfo.getBindState() != BindRequestInfo.BIND_STATE_UNHANDLED) {
                continue;
            }
            if (bindRequestInfo.getPhone().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone())) {
                continue;
            }
            // The preference is read again on each loop pass; whatever code writes this key
            // decides the cut-off.
            long lastReadBindRequestTime = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_READ_BIND_REQUEST_TIME", 0L);
            // Converts the stored time string back with the same TIME_SDF used when the request
            // was parsed.
            long statementTime = DateTimeUtils.getTimeStamp(bindRequestInfo.getTime(), BindRequestInfo.TIME_SDF);
            if (statementTime > lastReadBindRequestTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取消息
     */
    public void requestResGetNotification(Context context, final ResRequest rr) {
        rr.requestUrl = "https://api.example/user/getnotification";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        // Runs when OurRequestManager reports a state change for rr; handleRequestSuccess is
        // called before the finish code is checked.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject resJO = JSON.parseObject(rr.respData);
                    List<MsgInfo> msgInfoList = new ArrayList<>();
                    JSONArray infosJSONArray = resJO.getJSONArray("list");
                    // A missing or empty "list" yields an empty list, which still replaces the
                    // stored list and fires the change event.
                    if (infosJSONArray != null && !infosJSONArray.isEmpty()) {
                        for (int i = 0; i < infosJSONArray.size(); i++) {
                            MsgInfo msgInfo = new MsgInfo(infosJSONArray.getJSONObject(i));
                            msgInfoList.add(msgInfo);
                        }
                    }
                    // Messages go to the database before the in-memory list is replaced, so
                    // observers notified by setMsgInfoList run after the database call returns.
                    AppManager.getInstance().getDataBase().addNotificationMsgList(msgInfoList);
                    setMsgInfoList(msgInfoList);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 获取绑定请求
     */
    public void requestResGetBindRequest(final ResRequest rr) {
        rr.requestUrl = "https://api.example/watch/bindrequest";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject resJO = JSON.parseObject(rr.respData);
                    List<BindRequestInfo> bindRequestInfoList = new ArrayList<>();
                    JSONArray infosJSONArray = resJO.getJSONArray("list");
                    if (infosJSONArray != null && !infosJSONArray.isEmpty()) {
                        for (int i = 0; i < infosJSONArray.size(); i++) {
                            BindRequestInfo bindRequestInfo = new BindRequestInfo(infosJSONArray.getJSONObject(i));
                            bindRequestInfoList.add(bindRequestInfo);
                        }
                    }
                    // Unlike notifications, bind requests are kept only in memory here.
                    setBindRequestInfoList(bindRequestInfoList);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    //响应绑定请求
    public void requestResBindResponse(final ResRequest rr, String requestId, int operateType) {
        Map<String, Object> params = new HashMap<>();
        params.put("requestid", requestId);
        // operatetype is sent as its decimal string, so 1 becomes "1"; the caller chooses the
        // value.
        params.put("operatetype", String.valueOf(operateType));
        rr.requestUrl = "https://api.example/watch/bindresponse";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    //删除操作记录
    public void requestDeleteBindRequest(final ResRequest rr, String requestIds) {
        Map<String, Object> params = new HashMap<>();
        // requestIds is sent as one string exactly as given; this method neither splits nor joins
        // identifiers.
        params.put("requestids", requestIds);
        rr.requestUrl = "https://api.example/watch/delbindrecord";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

}
