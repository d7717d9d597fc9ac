/*
 * Turns the outcome of a finished OurRequest into a numeric finishCode. A returned response is
 * parsed with fastjson, and its integer "result" field becomes the code. Send failure and timeout
 * get fixed codes instead. Subclass listeners call handleRequestSuccess first and act only when
 * the code is 10000.
 */
package com.obsalin.watch2.Iflytek.Model.Base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

public class BaseModel {

    //处理请求返回状态
    public OurRequest handleRequestSuccess(OurRequest request) {
        // A state outside the three cases leaves finishCode as it was, since the switch has no
        // default.
        switch (request.state) {
            case Success:                               //请求结果已返回
                request.finishCode = getResultCode(request.respData);
                break;
            case Fail:                                   //请求发送失败
                request.finishCode = 12;
                break;
            case Timeout:                                //请求超时
                request.finishCode = 14;
                break;
        }
        return request;
    }

    /**
     * Example: {"result":10000} gives 10000, {"msg":"x"} gives 15, any JSON array gives 10000, and
     * unparsable text gives 13. A parsed scalar such as a bare number also keeps 13.
     */
    public int getResultCode(String s) {
        int result = 13;    //请求返回下发数据解析失败
        Object o;
        try {
            o = JSON.parse(s);
        } catch (JSONException e) {
            return result;
        }
        if (o instanceof JSONObject) {
            JSONObject obj = (JSONObject) o;
            Integer temp = obj.getInteger("result");
            if (temp == null) {
                result = 15;        //请求返回下发数据无result字段
            } else {
                result = temp;
            }
        } else if (o instanceof JSONArray) {
            result = 10000;         //请求返回下发数据为数组（默认为正确）
        }
        return result;
    }

}
