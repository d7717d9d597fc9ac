/*
 * Reads a track point from JSON exactly as MsgLocationInfo reads one, adding no fields or
 * behaviour of its own.
 */
package com.obsalin.watch2.Iflytek.Model.Map;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgLocationInfo;

/**
 * 轨迹中的一个位置，来自 getlocation 的 list；与消息所带的位置一样读取
 */
public class LocationInfo extends MsgLocationInfo {

    private static final long serialVersionUID = 933838489815779227L;

    public LocationInfo(JSONObject json) {
        super(json);
    }

}
