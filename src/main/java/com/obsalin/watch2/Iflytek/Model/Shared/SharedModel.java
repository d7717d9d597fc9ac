/*
 * Keeps app-wide shared state (the cached version info and the first-launch flag) and builds the
 * server requests for icons, the version check, feedback and the combined message fetch. Each
 * request method fills a ResRequest with its url, params and method, adds a listener that first
 * calls handleRequestSuccess and then checks for finishCode 10000, and hands the request to the
 * request manager from AppManager. The version request parses "appinfo" into an AppVersionInfo and
 * announces it through appVersionInfoChangeEvent. The all-messages request sends one cursor per
 * chat group and, on success, writes new chat messages, notifications and bind requests into the
 * database and models and fires their events. Each method adds its listener before submitting, so
 * the listener is already in rr when the request manager receives it.
 */
package com.obsalin.watch2.Iflytek.Model.Shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class SharedModel extends BaseModel{
    /**
     * Emits 0 each time setAppVersionInfo runs; the value carries no meaning, so subscribers
     * should read getAppVersionInfo after it fires.
     */
    public PublishSubject<Integer> appVersionInfoChangeEvent = PublishSubject.create();

    /**
     * Stays null until setAppVersionInfo is called, for example by a successful version request
     * with a non-empty appinfo.
     */
    private AppVersionInfo appVersionInfo;

    public void setAppVersionInfo(AppVersionInfo appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
        // Subscribers are notified on every call, even when the same object or null is passed.
        appVersionInfoChangeEvent.onNext(0);
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public boolean getIsFirstLaunch()
    {
        // Defaults to true when the key was never stored, so a fresh install reports a first
        // launch until setIsFirstLaunch(false) is called.
        return SharedPreferenceUtil.getBoolean("APP_SP_KEY_IS_FIRST_LAUNCH", true);
    }

    public void setIsFirstLaunch(boolean isFirstLaunch)
    {
        SharedPreferenceUtil.commitBoolean("APP_SP_KEY_IS_FIRST_LAUNCH", isFirstLaunch);
    }

    ////////////////////////////////////////Resource///////////////////////////////////////////////

    //获取头像，type为接口参数
    public void requestResGetIcon(ResRequest rr, int headType) {
        //请求参数
        Map<String, Object> params = new HashMap<>();
        // The type is sent as a string, for example headType 2 becomes "2".
        params.put("type", String.valueOf(headType));

        //初始化请求Url
        rr.requestUrl = "https://watch-api.example/user/geticon";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The shared handler runs first; the success branch below is empty, so the caller
                // reads the outcome from rr itself.
                handleRequestSuccess(rr);

                //请求成功
                if (rr.finishCode == 10000) {

                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    //设置头像，type为接口参数
    public void requestResSetIcon(ResRequest rr, int headType, String iconUrl) {
        //请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("type", String.valueOf(headType));
        // HashMap accepts a null iconUrl, so the value goes into the params without any check.
        params.put("url", iconUrl);

        //初始化请求Url
        rr.requestUrl = "https://watch-api.example/user/seticon";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                //请求成功
                if (rr.finishCode == 10000) {

                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    ////////////////////////////////////////Misc///////////////////////////////////////////////
    //获取包名
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    //获取当前应用版本名称
    public String getVersionName(Context context) {
        // Stays null if the package lookup throws, so requestResPostFeedBack can send a null
        // app_version.
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //获取当前应用版本号
    public int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            // get the package info
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取最后更新时间
    public String getLastUpdateTime(Context context) {
        String result = null;
        try {
            // get the package info
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // lastUpdateTime is in milliseconds and is turned into a seconds string for
            // DateTimeUtils.getDate; for example 1500000 ms becomes "1500".
            result = DateTimeUtils.getDate(String.valueOf(pi.lastUpdateTime / 1000), DateTimeUtils.DEFAULTFORMATSHORT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    //版本更新 url调用参数
    public void requestResGetVersion(ResRequest rr) {
        //请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("factory_type", "examplefactory");
        // product_type is always sent as an empty string.
        params.put("product_type", "");
        params.put("client_plat", "1");

        //初始化请求Url
        rr.requestUrl = "https://watch-api.example/misc/getversion";
        // Only this request sets requestTimeout; the other requests keep whatever value rr already
        // has.
        rr.requestTimeout = 10000;
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                //请求成功
                if (rr.finishCode == 10000) {
                    try {
                        // Any exception here lands in the catch below, including a
                        // NullPointerException when the response has no appinfo object.
                        JSONObject executeJSON = JSON.parseObject(rr.respData);

                        //appinfo
                        JSONObject appinfo = executeJSON.getJSONObject("appinfo");
                        // An empty appinfo leaves the cached version info unchanged and fires no
                        // event.
                        if (!appinfo.isEmpty()) {
                            AppVersionInfo appVersionInfo = new AppVersionInfo(executeJSON.getJSONObject("appinfo"));
                            setAppVersionInfo(appVersionInfo);
                        }
                    } catch (Exception e) {
                        //解析失败
                        rr.finishCode = 13;
                    }
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    //提交反馈 url调用参数
    public void requestResPostFeedBack(Context context, ResRequest rr, String content) {
        //请求参数
        Map<String, Object> params = new HashMap<>();
        // The feedback is tied to the watch currently selected in the watch manager model.
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("app_name", getPackageName(context));
        // Can be null if getVersionName failed.
        params.put("app_version", getVersionName(context));
        params.put("content", content);

        //初始化请求Url
        rr.requestUrl = "https://watch-api.example/user/upfeedback";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                //请求成功
                if (rr.finishCode == 10000) {

                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    //获取所有消息
    public void requestResGetAllMsg(ResRequest rr) {
        //初始化请求Url
        rr.requestUrl = "https://watch-api.example/user/getallmsgs";

        // A fresh map whose only entry is the whole JSON payload under "json_string".
        rr.requestParams = new HashMap<>();

        JSONArray chatmsgarg = new JSONArray();
        // One cursor per known group. Two groups, for example, give two entries, each with that
        // group's last message id and a count of 20.
        for (GroupInfo groupInfo : AppManager.getInstance().getChatModel().getGroupInfoList()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupid", groupInfo.getId());
            jsonObject.put("msgid", AppManager.getInstance().getChatModel().getLastMsgId(groupInfo.getId()));
            jsonObject.put("count", 20);
            chatmsgarg.add(jsonObject);
        }
        JSONObject postJson = new JSONObject();
        postJson.put("chatmsgarg", chatmsgarg);
        // Notifications and bind requests have no local cursor here; they always send start -1 and
        // count 20.
        postJson.put("notification_start", -1);
        postJson.put("notification_count", 20);
        postJson.put("bindrequest_start", -1);
        postJson.put("bindrequest_count", 20);
        rr.requestParams.put("json_string", postJson.toString());
        rr.requestMethod = OurRequest.ResRequestMethod.PostWithJson;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                //请求成功
                if (rr.finishCode == 10000) {
                    // A new map per response, so a flag from an earlier run never carries over.
                    rr.respMap = new HashMap<>();
                    JSONObject respJson = JSON.parseObject(rr.respData);

                    //聊天消息列表
                    JSONObject newestChatMsgListObject = respJson.getJSONObject("chatlist");
                    if (newestChatMsgListObject != null && !newestChatMsgListObject.isEmpty()) {
                        // Loops over the local group list, not the keys of chatlist, so the code
                        // ignores any group in the response that is not known locally.
                        for (GroupInfo groupInfo : AppManager.getInstance().getChatModel().getGroupInfoList()) {
                            List<ChatMsgInfo> newChatMsgList = new ArrayList<>();

                            // Messages are keyed by group id; a group with no array keeps its
                            // cursor and gets nothing stored.
                            JSONArray groupChatMsgListArray = newestChatMsgListObject.getJSONArray(groupInfo.getId());
                            if (groupChatMsgListArray != null && !groupChatMsgListArray.isEmpty()) {
                                for (int i = 0; i < groupChatMsgListArray.size(); i++) {
                                    ChatMsgInfo newChatMsgInfo = new ChatMsgInfo(groupChatMsgListArray.getJSONObject(i));
                                    //过滤自己发的
                                    if (!newChatMsgInfo.getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                                        newChatMsgList.add(newChatMsgInfo);
                                    }
                                }
                                // The cursor moves to the last message returned, including those
                                // sent by the current user.
                                AppManager.getInstance().getChatModel().setLastMsgId(groupInfo.getId(), new ChatMsgInfo(groupChatMsgListArray.getJSONObject(groupChatMsgListArray.size() - 1)).getMsgId());
                            }

                            // For example, 5 returned messages with 2 of them the user's own store
                            // 3 messages and raise the group's unread count by 3.
                            if (newChatMsgList.size() > 0) {
                                AppManager.getInstance().getDataBase().addChatMsgList(newChatMsgList);
                                AppManager.getInstance().getDataBase().addGroupUnReadCount(groupInfo.getId(), newChatMsgList.size());
                            }
                        }
                        // Fires once after all groups are processed, even if no group stored
                        // anything, as long as chatlist was non-empty.
                        AppManager.getInstance().getDataBase().newChatMsgEvent.onNext(0);
                    }

                    //警告通知列表
                    JSONArray notificationArray = respJson.getJSONArray("notificationlist");
                    // Both lists are read up front; each one is handled on its own and only when
                    // it is present and non-empty.
                    JSONArray bindRecordArray = respJson.getJSONArray("bindrecordlist");
                    if (notificationArray != null && !notificationArray.isEmpty()) {
                        List<MsgInfo> notificationList = new ArrayList<>();
                        for (int i = 0; i < notificationArray.size(); i++) {
                            MsgInfo msgInfo = new MsgInfo(notificationArray.getJSONObject(i));
                            notificationList.add(msgInfo);
                        }
                        AppManager.getInstance().getDataBase().addNotificationMsgList(notificationList);
                        // Fires only after the notifications are stored, so subscribers read them
                        // from the database.
                        AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                    }
                    if (bindRecordArray != null && !bindRecordArray.isEmpty()) {
                        // The first flag sets the respMap flag. The second decides whether a
                        // notification event fires.
                        boolean isHaveUnhandledBindRequest = false; //是否有未处理的绑定请求
                        boolean isHaveUnreadBindRequest = false; //是否有还未读的绑定请求

                        List<BindRequestInfo> bindRequestInfoList = new ArrayList<>();
                        for (int i = 0; i < bindRecordArray.size(); i++) {
                            BindRequestInfo bindRequestInfo = new BindRequestInfo(bindRecordArray.getJSONObject(i));
                            bindRequestInfoList.add(bindRequestInfo);

                            if (bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED) {
                                isHaveUnhandledBindRequest = true;
                                // Re-read for each unhandled request; the default 0 makes every
                                // unhandled request count as unread if no read time was ever
                                // saved.
                                long lastReadBindRequestTime = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_READ_BIND_REQUEST_TIME", 0);
                                // The request's time string is parsed with TIME_SDF and compared
                                // with the stored last-read time, so both values must be in the
                                // same units.
                                if (DateTimeUtils.getTimeStamp(bindRequestInfo.getTime(), BindRequestInfo.TIME_SDF) > lastReadBindRequestTime) {
                                    isHaveUnreadBindRequest = true;
                                }
                            }
                        }
                        // Replaces the model's list with this batch, whether or not any request is
                        // unhandled.
                        AppManager.getInstance().getMsgModel().setBindRequestInfoList(bindRequestInfoList);

                        //有未处理的绑定请求，在响应中标记
                        if (isHaveUnhandledBindRequest) {
                            // The event fires only when an unhandled request is newer than the
                            // last read time. The respMap flag below is set for any unhandled
                            // request.
                            if (isHaveUnreadBindRequest) {
                                AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                            }
                            // The key is only ever set to true; its absence means no unhandled
                            // bind request came back.
                            rr.respMap.put("is_have_unhandled_bind_request", true);
                        }
                    }

                }
            }
        });

        // Submitted after the listener is attached and after the json_string payload is built from
        // the current cursors.
        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
