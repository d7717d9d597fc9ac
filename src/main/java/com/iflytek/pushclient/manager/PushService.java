/*
 * Runs the push client's background service. Each instance first tries to take the local server
 * socket through PushManager, and only the winner becomes the main service, starts the alarm and
 * connects. onStartCommand routes each Intent by its action, an alarm extra and a "method" extra
 * to small handlers. The handlers read extras and pass them to PushManager or PushStat. A non-main
 * instance answers only unbind and check requests, and each of these retries the socket so it can
 * take over.
 */
package com.iflytek.pushclient.manager;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.iflytek.pushclient.core.base.PushContext;
import com.iflytek.pushclient.core.push.PushAlarm;
import com.iflytek.pushclient.core.push.PushManager;
import com.iflytek.pushclient.core.push.PushTags;
import com.iflytek.pushclient.core.stat.PushStat;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushPreferences;

/**
 * 推送服务
 *
 */
public final class PushService extends Service {
    /**
     * 延迟时间
     */
    public final static long DELAY_MILLIS = 1000L;
    /**
     * 是否为主服务
     */
    private boolean mainService;
    /**
     * 延迟对象
     */
    private Handler handler = new Handler();

    /**
     * 推送管理器
     */
    private PushManager pushManager;

    /**
     * 心跳次数
     */
    private int heartbeatCount = 0;

    /**
     * 重建次数的计数间隔
     */
    private int recreateIntervalMillis = 1000 * 1000;

    /**
     * 更新重建次数
     */
    private void updateRecreateCount() {
        // Counts recreations that follow each other closely. If more than recreateIntervalMillis
        // (1,000,000 ms, about 16.7 minutes) passed since the stored time, the count restarts at
        // 0. Otherwise it rises by one modulo 11, so it stays in 0..10 and 10 wraps to 0. On a
        // first run the stored time defaults to 0, so the gap is huge and the count is 0.
        long onCreateTimeMillis = System.currentTimeMillis();
        PushPreferences pushPre = PushPreferences.getInstance(getApplicationContext());
        if (onCreateTimeMillis - pushPre.getLong("com.iflytek.pushclient.last_push_last_create_time", 0L) > recreateIntervalMillis) {
            pushPre.putInt("com.iflytek.pushclient.recreate_count", 0);
        } else {
            pushPre.putInt("com.iflytek.pushclient.recreate_count", (pushPre.getInt("com.iflytek.pushclient.recreate_count", 0) + 1) % 11);
        }
        // Stored on both branches, so the window is measured from the previous onCreate, not from
        // the first.
        pushPre.putLong("com.iflytek.pushclient.last_push_last_create_time", onCreateTimeMillis);
    }

    /**
     * 超时停止任务
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    /**
     * 处理解绑逻辑
     *
     * @param startService 启动服务
     */
    private boolean handleUnBind(Intent startService) {
        // The result tells onStartCommand whether to return START_STICKY. It is true only when
        // this instance is main, or has just become main, and did the unbind.
        boolean unbind = false;
        String appid = startService.getStringExtra("appId");
        String pkgName = startService.getStringExtra("pkgName");
        if (mainService) {
            PushLog.d("PushService", "handleUnBind | I am main PushService, unbind this app");
            pushManager.unbind(pkgName, appid);
            unbind = true;
        } else {
            PushLog.d("PushService", "handleUnBind | I am not main PushService, re init LocalServerSocket!");
            // Retrying the socket lets this instance take over when the main one is gone. On
            // success it unbinds and then connects, as onCreate does for a main instance; on
            // failure nothing is unbound and false is returned.
            mainService = pushManager.initLocalServerSocket();
            if (mainService) {//变为主服务
                PushLog.i("PushService", "handleUnBind |Main PushService app is uninstall");
                pushManager.unbind(pkgName, appid);
                pushManager.connect();
                PushLog.i("PushService", "handleUnBind | I am a new ain PushService, unbind app and connect");
                unbind = true;
            }
        }
        return unbind;
    }

    /**
     * 网络是否改变
     */
    private boolean isConnectivityChange(String action) {
        // Matches the system connectivity broadcast; a null action gives false.
        return ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
    }

    /**
     * 心跳
     */
    private void heartbeat() {
        pushManager.heartbeat();
    }

    /**
     * 处理绑定服务
     *
     * @param intent 服务意图
     */
    private void handleBind(Intent intent) {
        //appId
        String appid = intent.getStringExtra("appId");
        //包名
        String pkgName = intent.getStringExtra("pkgName");
        // forceBind defaults to false when the extra is absent.
        boolean forceBind = intent.getBooleanExtra("forceBind", false);
        pushManager.bind(pkgName, appid, forceBind);
    }

    /**
     * 处理查询服务
     */
    private boolean handleCheckPushService(Intent intent) {
        // Same takeover attempt as in handleUnBind, but nothing is unbound and the intent is not
        // read.
        boolean unbind = false;
        mainService = pushManager.initLocalServerSocket();
        if (mainService) {
            pushManager.connect();
            unbind = true;
            PushLog.i("PushService", "handleUnBind | I am a new ain PushService, unbind app and connect");
        }
        return unbind;
    }

    /**
     * 通知点击
     *
     * @param intent 意图
     */
    private void handleNotificationClick(Intent intent) {
        String message = intent.getStringExtra("message");
        String appid = intent.getStringExtra("appId");
        String msgId = intent.getStringExtra("msgId");
        pushManager.notificationClick(message, appid, msgId);
    }

    /**
     * 通知删除
     *
     * @param intent 意图
     */
    private void handleNotificationDelete(Intent intent) {
        String message = intent.getStringExtra("message");
        String appid = intent.getStringExtra("appId");
        String msgId = intent.getStringExtra("msgId");
        pushManager.notificationDelete(message, appid, msgId);
    }

    /**
     * 客户端命令
     *
     * @param intent   意图
     */
    private void handleCmd(Intent intent) {
        String cmd = intent.getStringExtra("method_cmd_name");
        PushLog.d("PushService", "handleCmd | cmd = " + cmd);
        pushManager.handleCmd(cmd);
    }

    /**
     * 处理生命周期
     *
     * @param intent   意图
     */
    private void handleOnResume(Intent intent) {
        pushManager.onResume();
    }

    private void handleTags(Intent intent) {
        String pkgName = intent.getStringExtra("pkgName");
        String appId = intent.getStringExtra("appId");
        // tags_cmd defaults to 1. tags_type must be the exact name of a PushTags.TagType constant,
        // since Enum.valueOf throws for an unknown or null name.
        int cmd = intent.getIntExtra("tags_cmd",1);
        String content = intent.getStringExtra("tags_content");
        String type = intent.getStringExtra("tags_type");
        pushManager.setTags(pkgName, appId, cmd, content, PushTags.TagType.valueOf(type));
    }

    private void handlePushTime(Intent intent) {
        String pkgName = intent.getStringExtra("pkgName");
        String appId = intent.getStringExtra("appId");
        // The push time settings arrive as a JSON string; msg_cache_num defaults to 0.
        String json =  intent.getStringExtra("pushtime_set");
        int msgNum = intent.getIntExtra("msg_cache_num", 0);
        pushManager.setPushTime(pkgName, appId, json, msgNum);
    }

    private void  handlePushTimeAlarm(Intent intent) {
        String appId = intent.getStringExtra("appId");
        String pkgName = intent.getStringExtra("pkgName");
        pushManager.pushTimeAlarm(pkgName, appId);
    }


    private void handleSlientTime(Intent intent) {
        String appId = intent.getStringExtra("appId");
        String pkgName = intent.getStringExtra("pkgName");
        String slientTimeJsonStr = intent.getStringExtra("slient_time");
        pushManager.setSilentTime(pkgName, appId, slientTimeJsonStr);
    }

    private void handleMsgAck(Intent intent) {
        String appId = intent.getStringExtra("appId");
        String msgId = intent.getStringExtra("msgId");
        String msgTya = intent.getStringExtra("msgType");
        // The ack time is taken when the service handles the intent, not when the message arrived.
        long time = System.currentTimeMillis();
        PushStat.recordMsgAck(getApplicationContext(), msgId, msgTya, time, appId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and all requests come in through started
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLog.d("PushService", "onCreate");
        PushPreferences.getInstance(getApplicationContext());
        PushContext.init(getApplicationContext());
        updateRecreateCount();
        pushManager = PushManager.getInstance(getApplicationContext());
        // Only the instance holding the socket starts the alarm and connects; any other stays idle
        // until an unbind or check request lets it retry.
        mainService = pushManager.initLocalServerSocket();
        if (mainService) {
            PushAlarm.getInstance(getApplicationContext()).start();
            pushManager.connect();
        }
    }

    @Override
    public void onDestroy() {
        PushLog.d("PushService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //默认关闭Service
        int code = START_NOT_STICKY;
        // A null intent, or a non-main instance that did not take over, returns START_NOT_STICKY.
        boolean sticky = false;
        if (null != intent) {
            // As main, the action, the alarm extra and the method extra are checked separately, so
            // one intent can trigger a start, a heartbeat and a handler together.
            if (mainService) {
                String action = intent.getAction();
                /* 启动推送或网络改变 */
                if ("com.iflytek.pushclient.action.START".equals(action) || isConnectivityChange(action)) {
                    pushManager.start();
                } else if ("com.iflytek.pushclient.action.notification.CLICK".equals(action)) {
                    //点击
                    handleNotificationClick(intent);
                } else if ("com.iflytek.pushclient.action.notification.DELETE".equals(action)) {
                    //删除
                    handleNotificationDelete(intent);
                }
                //心跳
                String alarmAlr = intent.getStringExtra("com.iflytek.pushclient.ALARM_ALERT");
                // The count lives in this instance only. The 24th alarm since creation or the last
                // send sends the stat log and resets the count to 0, and a recreated service
                // starts again from 0.
                if ("OK".equals(alarmAlr)) {
                    //发送心跳
                    heartbeat();
                    //每24次心跳发送日志
                    heartbeatCount++;
                    if (heartbeatCount == 24) {
                        PushLog.d("PushService", "mHeartbeatCount | send log");
                        PushStat.sendLog(this);
                        heartbeatCount = 0;
                    }
                }
                String method = intent.getStringExtra("method");
                PushLog.i("PushService", "onStartCommand & method is " + method);
                if ("method_bind".equals(method)) {
                    //绑定
                    handleBind(intent);
                } else if ("method_unbind".equals(method)) {
                    // The result is ignored here because a main instance is sticky anyway.
                    handleUnBind(intent);
                } else if ("method_cmd".equals(method)) {
                    //客户端命令
                    handleCmd(intent);
                } else if ("method_onresume".equals(method)) {
                    //生命周期
                    handleOnResume(intent);
                } else if ("method_tags".equals(method)) {
                    handleTags(intent);
                } else if ("method_pushtime".equals(method)) {
                    handlePushTime(intent);
                } else if ("method_pushtime_alarm".equals(method)) {
                    handlePushTimeAlarm(intent);
                } else if ("method_slient_time".equals(method)) {
                    handleSlientTime(intent);
                } else if ("method_msgack".equals(method)) {
                    handleMsgAck(intent);
                }
                sticky = true;
            } else {
                String method = intent.getStringExtra("method");
                // Any other method leaves a non-main instance non-sticky; only unbind or check can
                // make it main.
                if ("method_unbind".equals(method)) {
                    //解绑
                    sticky = handleUnBind(intent);
                } else if ("method_check_pushservice".equals(method)) {
                    //查询是否为主进程
                    sticky = handleCheckPushService(intent);
                } else {
                    //其它
                    PushLog.d("PushService", "onStartCommand | I am not a main PushService");
                }
            }
            if (sticky) {
                code = START_STICKY;
            }
        }
        return code;
    }

}
