// Stand-in for the push SDK's statistics: acknowledgements and logs are only logged.
package com.iflytek.pushclient.core.stat;

import android.content.Context;

import com.iflytek.pushclient.util.PushLog;

public class PushStat {
    public static void recordMsgAck(Context context, String msgId, String msgType, long time, String appId) {
        PushLog.d("PushStat", "ack " + msgId);
    }

    public static void sendLog(Context context) {
    }
}
