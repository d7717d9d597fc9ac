/*
 * Turns an OurRequest into an OkHttp request, sends it through OurOkHttp, and reports progress by
 * setting the request's state and respData and then calling its handleBlockList listeners. request
 * builds the request first. buildRequest picks a form body, a JSON body or a query from
 * requestMethod, adds the user's token header, and moves the host through serverUrl when a server
 * address is saved. A URL that cannot be parsed ends as Fail with no Getting step before it.
 * Otherwise listeners see Getting, then one of Success, Timeout or Fail.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

import android.text.TextUtils;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 发送请求：按 requestMethod 组装 OkHttp 请求，带上登录 token，返回后设置 state 与 respData，
 * 再通知 handleBlockList。
 */
public class OurRequestManager {

    /**
     * When set (e.g. "http://127.0.0.1:8080"), every request goes to this address instead of the
     * host it names, with its path and query kept.
     */
    public static final String SP_KEY_SERVER_ADDRESS = "APP_SP_KEY_SERVER_ADDRESS";

    /**
     * OkHttp encodes the PostWithJson body with the charset named in this type.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public void request(final OurRequest rr) {
        Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed request URL or a
            // malformed saved server address; that is the failure caught here.
            request = buildRequest(rr);
        } catch (IllegalArgumentException e) {
            changeState(rr, OurRequest.ResRequestState.Fail);
            return;
        }
        changeState(rr, OurRequest.ResRequestState.Getting);
        OurOkHttp.requestAsync(request, new OurOkHttp.Listener() {
            @Override
            public void onError(Call call, IOException e) {
                // OkHttp reports its timeouts as InterruptedIOException (SocketTimeoutException).
                changeState(rr, e instanceof InterruptedIOException
                        ? OurRequest.ResRequestState.Timeout : OurRequest.ResRequestState.Fail);
            }

            @Override
            public void onSuccess(Call call, String respStr) {
                // respData is set before the state change so that Success listeners can read the
                // body.
                rr.respData = respStr;
                changeState(rr, OurRequest.ResRequestState.Success);
            }
        }, rr.requestTimeout);
    }

    /**
     * The models add their listener after the screen's, and the screen reads the finishCode the
     * model's listener sets; so listeners run from the last added to the first.
     */
    private void changeState(OurRequest rr, OurRequest.ResRequestState state) {
        // The state is set before any listener runs, so each listener reads the new value.
        rr.state = state;
        // Looping over a copy lets a listener add or remove listeners without a
        // ConcurrentModificationException.
        List<OnRequestStateChangeListener> listeners = new ArrayList<>(rr.handleBlockList);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onRequestStateChange();
        }
    }

    private Request buildRequest(OurRequest rr) {
        HttpUrl url = HttpUrl.get(serverUrl(rr.requestUrl));
        Request.Builder builder = new Request.Builder();
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        // TextUtils.isEmpty is true for both null and "", so the header is left out when there is
        // no token.
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        // A request with no method is sent as Get.
        OurRequest.ResRequestMethod method = rr.requestMethod == null ? OurRequest.ResRequestMethod.Get : rr.requestMethod;
        switch (method) {
            case Post: {
                FormBody.Builder form = new FormBody.Builder();
                // Post sends the params only as a form body and not in the query; null values are
                // dropped, and other values go through String.valueOf.
                for (Map.Entry<String, Object> param : rr.requestParams.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
                return builder.url(url).post(form.build()).build();
            }
            case PostWithJson: {
                // Only the json_string entry is sent and other params are ignored; when that entry
                // is missing or null, the body is an empty JSON object "{}".
                Object json = rr.requestParams.get("json_string");
                return builder.url(url).post(RequestBody.create(JSON_TYPE, json == null ? "{}" : json.toString())).build();
            }
            default:
                return builder.url(withQuery(url, rr.requestParams)).get().build();
        }
    }

    /**
     * Appends each non-null param to the URL's existing query, so any parameters already written
     * into requestUrl are kept.
     */
    private static HttpUrl withQuery(HttpUrl url, Map<String, Object> params) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * The request's URL, or the same path and query on the address the setting names.
     */
    public static String serverUrl(String requestUrl) {
        // An empty or missing setting leaves the URL unchanged.
        String address = SharedPreferenceUtil.getString(SP_KEY_SERVER_ADDRESS, "");
        if (TextUtils.isEmpty(address)) {
            return requestUrl;
        }
        HttpUrl original = HttpUrl.get(requestUrl);
        HttpUrl target = HttpUrl.get(address);
        // Only scheme, host and port come from the setting, so any path in the setting is dropped.
        // For an https request on the default port and a setting with http and port 8080, the
        // result uses http and 8080 and keeps the request's path, query and fragment.
        return original.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
