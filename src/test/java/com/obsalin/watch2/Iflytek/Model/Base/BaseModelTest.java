/*
 * Checks how BaseModel.handleRequestSuccess turns a finished OurRequest into finishCode. On
 * success, a body's "result" becomes the code whether it is a number or a quoted string. Bodies
 * without one map to 15, 10000 or 13. Transport failures map to 12 and 14, with no body read.
 */
package com.obsalin.watch2.Iflytek.Model.Base;

import static org.junit.Assert.assertEquals;

import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import org.junit.Test;

/**
 * How a finished request becomes the finishCode every screen branches on.
 */
public class BaseModelTest {

    private final BaseModel model = new BaseModel();

    /**
     * Only state and respData are set, so the mapping is shown to depend on nothing else in the
     * request.
     */
    private int finish(OurRequest.ResRequestState state, String body) {
        OurRequest request = new OurRequest();
        request.state = state;
        request.respData = body;
        return model.handleRequestSuccess(request).finishCode;
    }

    @Test
    public void successTakesTheServersResultCode() {
        assertEquals(10000, finish(OurRequest.ResRequestState.Success, "{\"result\":10000,\"userinfo\":{}}"));
        assertEquals(10002, finish(OurRequest.ResRequestState.Success, "{\"result\":\"10002\"}"));
    }

    @Test
    public void bodiesWithoutAResultHaveTheirOwnCodes() {
        // A JSON object without "result" gives 15, a JSON array gives 10000, and text that does
        // not parse gives 13.
        assertEquals(15, finish(OurRequest.ResRequestState.Success, "{\"list\":[]}"));
        assertEquals(10000, finish(OurRequest.ResRequestState.Success, "[1,2]"));
        assertEquals(13, finish(OurRequest.ResRequestState.Success, "not json"));
    }

    @Test
    public void transportFailuresAreTwelveAndFourteen() {
        // A null body is passed for Fail and Timeout, and the code still comes out, 12 or 14.
        assertEquals(12, finish(OurRequest.ResRequestState.Fail, null));
        assertEquals(14, finish(OurRequest.ResRequestState.Timeout, null));
    }
}
