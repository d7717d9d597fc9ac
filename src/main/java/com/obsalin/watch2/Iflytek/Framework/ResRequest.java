/*
 * Request type with finishCode set to Integer.MAX_VALUE. Its timeout comes from preferences, in
 * milliseconds, defaulting to 150000.
 */
package com.obsalin.watch2.Iflytek.Framework;

import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

public class ResRequest extends OurRequest {

    public ResRequest() {
        this.finishCode = Integer.MAX_VALUE;
        // Needs SharedPreferenceUtil initialised first.
        this.requestTimeout = SharedPreferenceUtil.getLong("APP_SP_KEY_NETWORK_TIMEOUT", 150000L);
    }
}
