/*
 * Numeric labels for a wheel. It covers a range of ints and formats each with at least two digits.
 */
package com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters;

import android.content.Context;

import java.util.Locale;

/**
 * 滚轮的数字项：从 minValue 到 maxValue，两位数字补零（如 "05"）
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        // From 0 to 59 gives 60 items; a max below the min gives 0 rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    public String getItemText(int index) {
        // Index 5 from a minimum of 0 gives "05", while 100 gives "100" and -5 gives "-5".
        return String.format(Locale.getDefault(), "%02d", minValue + index);
    }
}
