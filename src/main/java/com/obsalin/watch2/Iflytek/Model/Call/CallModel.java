/*
 * Posts the current watch's id and a phone number to the set-call-to-monitor endpoint through the
 * shared request manager, with a listener that fills rr.finishCode through BaseModel.
 */
package com.obsalin.watch2.Iflytek.Model.Call;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import java.util.HashMap;

public class CallModel extends BaseModel {

    public void requestResSetCallToMonitor(ResRequest rr, String phone) {
        rr.requestUrl = "https://api.example/watch/setCallToMonitor";
        rr.requestParams = new HashMap<String, Object>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestParams.put("phone", phone);
        rr.requestMethod = OurRequest.ResRequestMethod.Post;
        // The listener is added before request(rr) so it is registered when the request changes
        // state. It leaves the outcome in rr.finishCode.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);
                if (rr.finishCode == 10000) {

                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

}
