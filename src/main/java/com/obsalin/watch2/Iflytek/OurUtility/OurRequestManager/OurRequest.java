/*
 * Mutable request model with public fields for URL, headers, parameters, files, method, state,
 * timeouts and response data. The constructor sets state to Ready and creates every map and list,
 * so callers only fill them in. requestKey joins the URL with the parameters serialised as JSON.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求实体模型
 */
public class OurRequest
{
    public boolean isRespDataFromCache;
    //请求状态变更回调
    public ArrayList< OnRequestStateChangeListener > handleBlockList;

    public int finishCode;
    public String respData;
    public Map< String , Object > respMap;

    /**
     * 请求的完整url地址
     */
    public String requestUrl;

    /**
     * 请求头
     */
    public Map< String,String > requestHeaders;

    /**
     * 请求参数
     * */
    public Map< String , Object > requestParams;
    public Map< String , File > requestFiles;

    //请求方法(GET || POST || POST_WITH_JSON || DOWNLOAD || POST_WITH_FILES || DELETE)
    public enum ResRequestMethod {
        Get, Post, PostWithJson, Download, PostWithFile, Delete;
    }
    public ResRequestMethod requestMethod;

    //请求状态
    public enum ResRequestState {
        Ready, Getting, Success, Fail, Timeout, Cancelled;
    }
    public ResRequestState state;

    //是否已完成（成功、失败、超时、取消）
    public boolean isFinished() {
        // True for Success, Fail, Timeout and Cancelled; if state is set to null, this call throws
        // NullPointerException.
        if (!state.equals(ResRequestState.Ready) && !state.equals(ResRequestState.Getting)) {
            return true;
        }
        return false;
    }

    //缓存时限
    public long requestCacheExpiredTimeout;
    public long requestCacheTimeout;
    //请求时限
    public long requestTimeout;

    /**
     * requestUrl, requestMethod and the timeout fields keep their Java defaults (null and 0),
     * while every collection starts empty rather than null.
     */
    public OurRequest()
    {
        isRespDataFromCache = false;
        finishCode = 0;
        state = ResRequestState.Ready;
        requestHeaders = new HashMap<>();
        requestParams = new HashMap<>();
        requestFiles = new HashMap<>();
        respMap = new HashMap<>();
        handleBlockList = new ArrayList<>();
    }

    public String requestKey()
    {
        // With requestUrl "u" and one parameter id=1, the key is u{"id":1}. With no URL and no
        // parameters, it is an empty string. With several parameters, their order follows HashMap
        // iteration.
        StringBuilder s = new StringBuilder();
        if (!TextUtils.isEmpty(requestUrl)) {
            s.append(requestUrl);
        }
        if (!requestParams.isEmpty()) {
            JSONObject obj = new JSONObject(requestParams);
            s.append(obj.toString());
        }
        return s.toString();
    }
}
