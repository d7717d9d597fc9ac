/*
 * Declares a no-argument callback type; OurRequest keeps instances of it in its handleBlockList
 * field.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

/**
 * 请求状态变更回调
 */
public interface OnRequestStateChangeListener {
    void onRequestStateChange();
}
