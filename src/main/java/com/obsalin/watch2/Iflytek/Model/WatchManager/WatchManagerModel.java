/*
 * Keeps the app's list of bound watches and the id of the currently selected watch, and sends the
 * watch-related server requests that change them. The list is read back from the app database and
 * the selected id from SharedPreferences at construction. Every change to the list goes through
 * setWatchInfoList, which also keeps the selected id pointing at a listed watch, then signals
 * subscribers through two PublishSubjects. A Handler-driven runnable re-fetches the list every 60
 * seconds until it is stopped or a 10002 finish code arrives. Request methods fill the caller's
 * ResRequest, add a listener and hand it to the shared request manager.
 */
package com.obsalin.watch2.Iflytek.Model.WatchManager;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.Shared.Sex;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class WatchManagerModel extends BaseModel {
    // 成员
    private List<WatchInfo> watchInfoList = new ArrayList<>();
    /**
     * Emits 0 after every list replacement; the value is only a signal, so subscribers re-read
     * getWatchInfoList.
     */
    private PublishSubject<Integer> watchInfoListChangedEvent = PublishSubject.create();
    private String currentWatchId = "";
    private PublishSubject<Integer> currentWatchIdChangedEvent = PublishSubject.create();

    // 定时刷新
    private static final long REFRESH_WATCH_LIST_TIMER_PERIOD = 60 * 1000;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the model, and that thread must have one.
     */
    private Handler handler = new Handler();
    private RefreshWatchListRunnable refreshWatchListRunnable =
            new RefreshWatchListRunnable();
    private boolean isFirstTimeGetWatchList = true;
    /**
     * Each refresh run captures this value; stopRefreshWatchListTimer bumps it so that a run
     * already in flight does not schedule another.
     */
    private int refreshWatchListGeneration = 0;

    public WatchManagerModel() {
        // The stored id and the stored list are restored independently here, so the id is not
        // checked against the list until the next setWatchInfoList.
        currentWatchId = SharedPreferenceUtil.getString("APP_SP_KEY_CURRENT_WATCH_ID", "");
        watchInfoList = AppManager.getInstance().getDataBase().getWatchInfoList();
    }

    // watchInfoList
    public List<WatchInfo> getWatchInfoList() {
        // Returns a new list holding the same WatchInfo objects, so callers can add or remove
        // entries without touching the model, but calling setters on an element changes the shared
        // object.
        List<WatchInfo> watchInfoList = new ArrayList<>();
        watchInfoList.addAll(this.watchInfoList);
        return watchInfoList;
    }

    public void setWatchInfoList(List<WatchInfo> watchInfoList) {
        // Copies into the existing list object rather than keeping the caller's list, so later
        // edits to the argument do not leak in.
        this.watchInfoList.clear();
        this.watchInfoList.addAll(watchInfoList);
        // 存储到数据库
        AppManager.getInstance().getDataBase().setWatchInfoList(watchInfoList);

        // If the selected id is missing from a non-empty list, the first entry becomes current;
        // for example, with current "b" and a new list [a, c], current becomes "a".
        if (!this.watchInfoList.isEmpty()) {
            boolean isCurrentWatchInfoInList = false;
            for (WatchInfo watchInfo : watchInfoList) {
                if (watchInfo.getId().equals(currentWatchId)) {
                    isCurrentWatchInfoInList = true;
                }
            }
            if (!isCurrentWatchInfoInList) {
                // 当前watchInfo不存在 更新currentWatchID
                setCurrentWatchId(watchInfoList.get(0).getId());
            }
        } else {
            // 存储的watchinfo为空 重置currentWatchId
            if (!TextUtils.isEmpty(currentWatchId))
                setCurrentWatchId("");
        }

        // Fired after any current-id change above, so list subscribers already see the adjusted
        // current id.
        watchInfoListChangedEvent.onNext(0);
    }

    public PublishSubject<Integer> getWatchInfoListChangedEvent() {
        return watchInfoListChangedEvent;
    }

    // currentWatchId
    public String getCurrentWatchId() {
        return currentWatchId;
    }

    public void setCurrentWatchId(String currentWatchId) {
        // Persisted under the same key the constructor reads, so the selection survives a restart;
        // the change event fires even when the id is unchanged.
        this.currentWatchId = currentWatchId;
        SharedPreferenceUtil.commitString("APP_SP_KEY_CURRENT_WATCH_ID",
                currentWatchId);
        currentWatchIdChangedEvent.onNext(0);
    }

    // currentWatch
    public WatchInfo getCurrentWatchInfo() {
        // An empty current id or a missing match both give null; a match yields a new WatchInfo
        // built from the stored one.
        if (watchInfoList == null ||
                watchInfoList.isEmpty() ||
                TextUtils.isEmpty(currentWatchId)) {
            return null;
        } else {
            for (WatchInfo watchInfo : watchInfoList) {
                if (watchInfo.getId().equals(currentWatchId)) {
                    return new WatchInfo(watchInfo);
                }
            }
        }
        return null;
    }

    public PublishSubject<Integer> getCurrentWatchIdChangedEvent() {
        return currentWatchIdChangedEvent;
    }


    //通过Id获取watchInfo
    public WatchInfo getWatchInfo(String watchId) {
        // Each call to getWatchInfoList builds a fresh copy, so this scans a second copy; watchId
        // must not be null because equals is called on it.
        if (getWatchInfoList() != null) {
            for (WatchInfo watchInfo : getWatchInfoList()) {
                if (watchId.equals(watchInfo.getId())) {
                    return new WatchInfo(watchInfo);
                }
            }
        }
        return null;
    }

    /**
     * 定时刷新  设备列表
     */
    private class RefreshWatchListRunnable implements Runnable {

        @Override
        public void run() {
            // 定次刷新完回调
            final int generation = refreshWatchListGeneration;
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    // The listener fires on every state change; only a finished request decides
                    // whether the cycle continues.
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        return;
                    } else if (rr.isFinished()) {
                        // A 10002 finish code shows a dialog on the top activity, when there is
                        // one, and ends the cycle without re-posting; startRefreshWatchListTimer
                        // is needed to resume it.
                        if (rr.finishCode == 10002) {
                            if (ActivityCollector.getTopActivity() != null) {
                                RequestDialogUtil.show(ActivityCollector.getTopActivity(),
                                        2131165457, rr.finishCode);
                            }
                        } else if (generation == refreshWatchListGeneration) {
                            // 60秒后发起下次刷新请求
                            handler.postDelayed(refreshWatchListRunnable, REFRESH_WATCH_LIST_TIMER_PERIOD);
                        }
                    }

                }
            });
            // The list update itself happens in the listener that requestResGetWatchInfoList adds,
            // so this runnable only handles scheduling.
            requestResGetWatchInfoList(rr);
        }
    }

    // 开启刷新watch timer
    public void startRefreshWatchListTimer() {
        // Stopping first bumps the generation and removes queued runs, so repeated starts leave a
        // single refresh chain; the first fetch runs immediately.
        stopRefreshWatchListTimer();
        handler.post(refreshWatchListRunnable);
    }

    // 停止刷新watch timer
    public void stopRefreshWatchListTimer() {
        // This removes a run still waiting in the queue. A request already in flight will not
        // post the next run when it finishes.
        refreshWatchListGeneration++;
        handler.removeCallbacks(refreshWatchListRunnable);
    }

    // 网络请求 ----------------------------------------------------------------------------
    /**
     * 获取 设备列表
     */
    public void requestResGetWatchInfoList(final ResRequest rr) {
        // 构造请求
        rr.requestUrl = "https://api.example/watch/getwatchlist";
        // The caller's ResRequest is reused, so any listeners it already holds, such as the
        // refresh runnable's, stay attached alongside this one.
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                // On 10000 the server list replaces the local one whole; a missing or empty "list"
                // array yields an empty list, which also clears the current id. Three array
                // entries give three WatchInfo objects in server order.
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    List<WatchInfo> watchInfoList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            WatchInfo watchInfo = new WatchInfo(jsonArray.getJSONObject(i));
                            watchInfoList.add(watchInfo);
                        }
                    }
                    setWatchInfoList(watchInfoList);
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 绑定设备
     */
    public void requestResWatchBind(final ResRequest rr,
                                    final String bindCode,
                                    final String watchPhone,
                                    final String nickName,
                                    final String relation) {
        // 构造请求
        Map<String, Object> params = new HashMap<>();
        params.put("bindcode", bindCode);
        // The watch phone is sent only when non-empty; bindcode, nickname and relation are always
        // sent.
        if (!TextUtils.isEmpty(watchPhone)) {
            params.put("watchphone", watchPhone);
        }
        params.put("nickname", nickName);
        params.put("relation", relation);
        rr.requestUrl = "https://api.example/watch/watchbind";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        // 处理请求后回调
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    // 获取数据
                    WatchInfo watchInfo = new WatchInfo(jsonObject.getJSONObject("watchinfo"));

                    // The parsed watch is handed back to the caller through respMap before the
                    // model is updated.
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("watchinfo", watchInfo);
                    // 更新
                    List<WatchInfo> watchInfoList = getWatchInfoList();
                    watchInfoList.add(watchInfo);
                    // setWatchInfoList may already select the first entry when the old current id
                    // is absent; the next line then makes the newly bound watch current
                    // regardless, which can fire the id change event twice.
                    setWatchInfoList(watchInfoList);
                    setCurrentWatchId(watchInfo.getId());
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 解除绑定watch
     */
    public void requestResUnBind(final ResRequest rr,
                                 final String watchId,
                                 final int type,
                                 final String userId) {
        // 构造请求
        Map<String, Object> params = new HashMap<>();
        params.put("watchid", watchId);
        // The integer type travels as a string parameter.
        params.put("type", String.valueOf(type));
        params.put("userid", userId);
        rr.requestUrl = "https://api.example/watch/unbind";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        // 处理请求后回调
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // With type 1 and a userId other than the current user's id, the request
                    // succeeds but the local list is left as is.
                    if (type == 1 &&
                            !userId.equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                        return;
                    }
                    List<WatchInfo> watchInfoList = getWatchInfoList();
                    if (watchInfoList != null) {
                        for (WatchInfo watchInfo : watchInfoList) {
                            if (watchInfo.getId().equals(watchId)) {
                                // The break right after remove ends the for-each before its
                                // iterator could throw ConcurrentModificationException.
                                watchInfoList.remove(watchInfo);
                                break;
                            }
                        }
                        // Called even when no entry matched, so subscribers are notified in either
                        // case.
                        setWatchInfoList(watchInfoList);
                    }
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 编辑watchinfo
     */
    public void requestResEditWatchInfo(final ResRequest rr, final WatchInfo watchInfo) {
        // 构造请求
        rr.requestUrl = "https://api.example/watch/editinfo";
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchInfo.getId());
        rr.requestParams.put("watchname", watchInfo.getName());
        // Sex goes out as the string from toIntString; the listener parses it back with
        // Integer.valueOf, which throws NumberFormatException on a non-numeric string.
        rr.requestParams.put("sex", watchInfo.getSex().toIntString());
        rr.requestParams.put("headimageurl", watchInfo.getHeadImageUrl());
        rr.requestParams.put("height", watchInfo.getHeight());
        rr.requestParams.put("weight", watchInfo.getWeight());
        rr.requestParams.put("watchphone", watchInfo.getWatchPhone());
        rr.requestParams.put("relation", watchInfo.getRelation());
        rr.requestParams.put("birth", watchInfo.getBirth());
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        // 处理请求后回调
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    // 重新获取/更新
                    List<WatchInfo> watchInfoList = getWatchInfoList();

                    for (WatchInfo watchInfo : watchInfoList) {

                        // New values are read back from the sent parameters, not from the passed
                        // watchInfo, so the local copy matches exactly what the server accepted.
                        if (watchInfo.getId().equals(rr.requestParams.get("watchid"))) {
                            // These setters act on the shared WatchInfo objects in the copy, so
                            // the model's entries change before setWatchInfoList stores and
                            // announces them.
                            watchInfo.setHeadImageUrl(((String) rr.requestParams.get("headimageurl")));
                            watchInfo.setName(((String) rr.requestParams.get("watchname")));
                            watchInfo.setSex(Sex.valueOf(Integer.valueOf(((String) rr.requestParams.get("sex")))));
                            watchInfo.setBirth(((String) rr.requestParams.get("birth")));
                            watchInfo.setHeight((String) rr.requestParams.get("height"));
                            watchInfo.setWeight((String) rr.requestParams.get("weight"));
                            watchInfo.setWatchPhone((String) rr.requestParams.get("watchphone"));
                            watchInfo.setRelation((String) rr.requestParams.get("relation"));

                        }
                    }
                    // A watch id absent from the list changes nothing, yet the list is still
                    // stored again and the change event fires.
                    setWatchInfoList(watchInfoList);
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * 获取绑定请求列表
     */
    public void requestResGetWatchBindList(final ResRequest rr, final String watchId, final int type) {
        // 构造请求
        Map<String, Object> params = new HashMap<>();
        params.put("watchid", watchId);
        params.put("type", String.valueOf(type));
        rr.requestUrl = "https://api.example/watch/getwatchbind";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                    JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                    // Bind entries are returned only through respMap under "watchbindlist"; model
                    // state is not touched. A missing "list" array gives an empty list.
                    ArrayList<WatchBindInfo> watchBindInfoList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            WatchBindInfo watchBindInfo = new WatchBindInfo(jsonArray.getJSONObject(i));
                            watchBindInfoList.add(watchBindInfo);
                        }
                    }
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("watchbindlist", watchBindInfoList);
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 获取绑定其他watch 请求列表
     */
    public void requestResGetBindRequestList(final ResRequest rr) {
        // 构造请求
        rr.requestUrl = "https://api.example/watch/bindrequest";
        // Sends an empty parameter map; callers read the outcome from rr through their own
        // listeners, since nothing is stored in the model.
        rr.requestParams = new HashMap<>();
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        // 处理请求后回调
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 回复绑定设备 申请
     */
    public void requestResReplyBindRequest(final ResRequest rr) {
        // 构造请求
        rr.requestUrl = "https://api.example/watch/bindresponse";
        // Sends an empty parameter map, so any reply fields must be put into rr.requestParams by
        // the caller after this call returns, before the request is sent.
        rr.requestParams = new HashMap<>();
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        // 处理请求后回调
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {
                }
            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * 获取绑定码对应watchid接口
     *
     * @param bindCode
     */
    public void requestResCheckWatch(final ResRequest rr, String bindCode) {
        // 构造请求
        Map<String, Object> params = new HashMap<>();
        params.put("bindcode", bindCode);
        rr.requestUrl = "https://api.example/watch/checkwatch";
        rr.requestParams = params;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                // respData is parsed on every state change before the code check; 31800 puts the
                // watchphone string into respMap, 31802 the adminphone string, and any other code
                // sets no respMap here.
                JSONObject jsonObject = JSON.parseObject(rr.respData);
                if (rr.finishCode == 31800) {
                    String watchPhone = jsonObject.getString("watchphone");
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("watchphone", watchPhone);
                } else if (rr.finishCode == 31802) {
                    String adminPhone = jsonObject.getString("adminphone");
                    rr.respMap = new HashMap<>();
                    rr.respMap.put("adminphone", adminPhone);
                }

            }
        });
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * 更新watch phone
     *
     * @param watchId
     */
    public void requestUpdateWatchPhone(final String watchId) {
        // Builds its own ResRequest so callers that do not track the outcome need not create one;
        // its listener returns early while the request is Getting.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    return;
                } else if (rr.isFinished()) {
                }
            }
        });
        requestResUpdateWatchPhone(rr, watchId);
    }

    public void requestResUpdateWatchPhone(final ResRequest rr, String watchId) {
        // 构造请求
        Map<String, Object> params = new HashMap<>();
        // Only the watch id is sent.
        params.put("watchid", watchId);
        rr.requestUrl = "https://api.example/watch/UpdateWatchPhone";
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
        // 发起请求
        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
