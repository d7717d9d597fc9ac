/*
 * Callback for a change of the wheel's current item.
 */
package com.obsalin.watch2.Iflytek.UI.CustomView.WheelView;

/**
 * 滚轮当前项变化的回调
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are item indexes, not the numbers shown.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
