/*
 * Keeps the signed-in user's profile both in memory and in shared preferences, and sends the
 * account requests for login, registration, profile edits, password and phone changes, SMS codes,
 * image upload and device id update. Each request method fills the given ResRequest with a URL,
 * parameters and a method, adds a listener, and hands it to the app-wide request manager. Every
 * listener calls handleRequestSuccess first and changes state only when finishCode is 10000. Each
 * change to the current user goes through setCurrentUserInfo, which saves to preferences, swaps
 * the field and then emits on currentUserInfoChangedEvent.
 */
package com.obsalin.watch2.Iflytek.Model.User;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class UserModel extends BaseModel
{
    /**
     * Emits 0 after each change to the current user. As a PublishSubject, it delivers only to
     * observers subscribed at that moment, so a screen that subscribes later must read
     * getCurrentUserInfo itself.
     */
    public PublishSubject<Integer> currentUserInfoChangedEvent = PublishSubject.create();

    /**
     * Returns a new UserInfo built from the current one rather than the field itself, so callers
     * hold a different object from the one this model edits in place.
     */
    public UserInfo getCurrentUserInfo()
    {
        return new UserInfo(currentUserInfo);
    }

    /**
     * Reads each field from its preference key with "" as the default, so before anything has been
     * saved every field is set to an empty string rather than null.
     */
    private UserInfo getLocalUserInfo()
    {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_ID", ""));
        userInfo.setPhone(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_PHONE", ""));
        userInfo.setName(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_NAME", ""));
        userInfo.setHeadImage(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_HEADIMAGE", ""));
        userInfo.setToken(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_TOKEN", ""));
        return userInfo;
    }
    /**
     * Writes the five fields under the same keys that getLocalUserInfo reads, so the two
     * round-trip. A null argument writes nothing and leaves the stored user as it was.
     */
    private void setLocalUserInfo(UserInfo userInfo)
    {
        if(userInfo != null)
        {
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_ID", userInfo.getId());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_PHONE", userInfo.getPhone());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_NAME", userInfo.getName());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_HEADIMAGE", userInfo.getHeadImage());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_TOKEN", userInfo.getToken());
        }
    }

    /**
     * Persists first, then replaces the in-memory user, then notifies. An observer that reacts to
     * the event by calling getCurrentUserInfo therefore already gets the new user.
     */
    private void setCurrentUserInfo(UserInfo userInfo)
    {
        setLocalUserInfo(userInfo);
        currentUserInfo = userInfo;
        currentUserInfoChangedEvent.onNext(0);
    }

    private UserInfo currentUserInfo;


    /**
     * Restores the last saved user at construction, so the model starts with the previous
     * session's id, token and profile, or with all empty strings if none was saved.
     */
    public UserModel()
    {
        currentUserInfo = getLocalUserInfo();
    }

    /**
     * Used as sign-out: cancels every notification this app posted, then blanks id, name, head
     * image and token on the live object but keeps the phone, then persists and notifies. For
     * example, a user with phone P and token T ends up stored with phone P and token "".
     */
    public void clearNotificationsAndUserInfoExceptPhone()
    {
        NotificationManager notificationManager = (NotificationManager)AppManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        currentUserInfo.setId("");
        currentUserInfo.setName("");
        currentUserInfo.setHeadImage("");
        currentUserInfo.setToken("");
        setCurrentUserInfo(currentUserInfo);
    }

    /**
     * Sends phone, password, did and factory type, with client_plat fixed to "1". The listener
     * below does all result handling once the request manager finishes.
     */
    public void requestResLogin(final ResRequest rr, String phone, String pwd, String did, String factoryType)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("did", did);
        params.put("factory_type", factoryType);
        params.put("client_plat", "1");
        rr.requestUrl = "https://service.example/user/login";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                // On 10000 the response is parsed: "userinfo" becomes the new current user and
                // each element of "watchs" becomes a WatchInfo. A missing or empty "watchs" array
                // still yields an empty list, so the watch model's list is replaced by an empty
                // one rather than kept.
                if(rr.finishCode == 10000)
                {
                    //parse data and set current user, which will set local user and notice related module

                    JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                    JSONObject jsonUserInfo = jsonObject.getJSONObject("userinfo");
                    UserInfo resultUserInfo = new UserInfo(jsonUserInfo);

                    List<WatchInfo> watchInfoList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("watchs");
                    if(jsonArray != null && !jsonArray.isEmpty())
                    {
                        for(int i = 0; i < jsonArray.size(); ++i)
                        {
                            WatchInfo watchInfo = new WatchInfo(jsonArray.getJSONObject(i));
                            watchInfoList.add(watchInfo);
                        }
                    }

                    // The current user is set and notified before the watch list is replaced, so
                    // observers of the user event run while the watch model still holds the
                    // earlier list.
                    setCurrentUserInfo(resultUserInfo);
                    AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);

                    // respMap hands the parsed user back to whoever owns rr. It stays unset on any
                    // other code, so callers must check finishCode before reading it.
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("userinfo", resultUserInfo);
                }

            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Registration sends factory_type "yusun" and rejectWeakPwd as the string "true".
     */
    public void requestResRegist(final ResRequest rr, String phone, String pwd, String userName,
                                 String headImage, String smsCode)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("username", userName);
        params.put("headimageurl", headImage);
        params.put("smscode", smsCode);
        params.put("factory_type", "yusun");
        params.put("rejectWeakPwd", String.valueOf(true));
        rr.requestUrl = "https://service.example/user/regist";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    // The response body is not read here. The new user is built from the values
                    // this request sent, read back from rr.requestParams, with an empty token and
                    // no id set.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setPhone((String)rr.requestParams.get("phone"));
                    userInfo.setName((String)rr.requestParams.get("username"));
                    userInfo.setHeadImage((String)rr.requestParams.get("headimageurl"));
                    userInfo.setToken("");
                    setCurrentUserInfo(userInfo);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * The edit endpoint takes both name and head image, so the current head image is sent along
     * with the new name to leave it unchanged.
     */
    public void requestResEditUserNickName(final ResRequest rr, String userName)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("headimageurl", currentUserInfo.getHeadImage());
        rr.requestUrl = "https://service.example/user/editinfo";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    // The name comes from the sent parameters, not from the response. It is set on
                    // the live object before setCurrentUserInfo persists and notifies.
                    currentUserInfo.setName((String)rr.requestParams.get("username"));
                    setCurrentUserInfo(currentUserInfo);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Mirrors the nickname edit: the current name is resent together with the new head image URL.
     */
    public void requestResEditUserHeadImage(final ResRequest rr, String headImage)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("username", currentUserInfo.getName());
        params.put("headimageurl", headImage);
        rr.requestUrl = "https://service.example/user/editinfo";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    currentUserInfo.setHeadImage((String)rr.requestParams.get("headimageurl"));
                    setCurrentUserInfo(currentUserInfo);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Logout assigns no parameters, so rr.requestParams is left as the caller set it.
     */
    public void requestResLogout(final ResRequest rr)
    {
        rr.requestUrl = "https://service.example/user/logout";
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                clearNotificationsAndUserInfoExceptPhone();
                if(rr.finishCode == 10000)
                {
                    clearNotificationsAndUserInfoExceptPhone();
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Sends the old and new passwords with rejectWeakPwd set to "true". Nothing local changes, so
     * the result reaches the caller only through rr.
     */
    public void requestResModifyPwd(final ResRequest rr, String oldPwd, String newPwd)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);
        params.put("rejectWeakPwd", String.valueOf(true));
        rr.requestUrl = "https://service.example/user/modifypwd";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * The only GET request in this model; type is passed through as given.
     */
    public void requestResGetMsmCode(final ResRequest rr, String phone, String type)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("factory_type", "yusun");
        params.put("type", type);
        rr.requestUrl = "https://service.example/user/getmsmcode";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Resets the password by SMS code. Nothing local changes, so the stored user keeps its token.
     */
    public void requestResResetPwd(final ResRequest rr, String phoneNumber, String smsCode, String password)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("smscode", smsCode);
        params.put("pwd", password);
        params.put("rejectWeakPwd", String.valueOf(true));
        rr.requestUrl = "https://service.example/user/resetpwd";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * SMS login receives the same response shape as password login and parses it the same way.
     */
    public void requestResSmsCodeLogin(final ResRequest rr, String phone, String smsCode, String did)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smscode", smsCode);
        params.put("client_plat", "1");
        params.put("factory_type", "yusun");
        params.put("did", did);
        rr.requestUrl = "https://service.example/user/smslogin";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    //parse data and set current user, which will set local user and notice related module

                    JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                    JSONObject jsonUserInfo = jsonObject.getJSONObject("userinfo");
                    UserInfo resultUserInfo = new UserInfo(jsonUserInfo);

                    List<WatchInfo> watchInfoList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("watchs");
                    if(jsonArray != null && !jsonArray.isEmpty())
                    {
                        for(int i = 0; i < jsonArray.size(); ++i)
                        {
                            WatchInfo watchInfo = new WatchInfo(jsonArray.getJSONObject(i));
                            watchInfoList.add(watchInfo);
                        }
                    }

                    // Unlike requestResLogin, the watch list and respMap are set before the
                    // current user, so observers of the user event already see the new watch list.
                    AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("userinfo", resultUserInfo);
                    setCurrentUserInfo(resultUserInfo);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * The old phone is taken from the current user when the request is built, not when the
     * response arrives.
     */
    public void requestResUpdatePhone(final ResRequest rr, String newPhone, String smsCode, String password)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("phone_old", currentUserInfo.getPhone());
        params.put("phone_new", newPhone);
        params.put("smscode", smsCode);
        params.put("oldpwd", password);
        rr.requestUrl = "https://service.example/user/updatephone";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    // Only the phone changes locally; id, name and token stay as they were.
                    currentUserInfo.setPhone((String)rr.requestParams.get("phone_new"));
                    setCurrentUserInfo(currentUserInfo);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * A null image is sent as an empty string. Otherwise the bytes are Base64-encoded with
     * NO_WRAP, so the value has no line breaks inside the form field.
     */
    public void requestResUploadImg(final ResRequest rr, byte[] headImage)
    {
        String encodeIcon = "";
        if(headImage != null)
        {
            encodeIcon = Base64.encodeToString(headImage, Base64.NO_WRAP);
        }
        rr.requestUrl = "https://service.example/user/uploadimg";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("imgdata", encodeIcon);
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {
                    // Only the returned "url" is kept, in respMap. The current user's head image
                    // is not changed here; changing it takes a separate
                    // requestResEditUserHeadImage call.
                    String url = JSONObject.parseObject(rr.respData).getString("url");
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("url", url);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Sends only the new did; the local user is unchanged.
     */
    public void requestResUpdateDid(final ResRequest rr, String did)
    {
        rr.requestUrl = "https://service.example/user/updatedid";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("did", did);
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                handleRequestSuccess(rr);
                if(rr.finishCode == 10000)
                {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
