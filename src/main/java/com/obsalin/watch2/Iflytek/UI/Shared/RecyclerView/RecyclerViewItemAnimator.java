/*
 * Default item animator with change animations turned off, so rebinding a row redraws it in place
 * without a cross-fade.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 列表动画：选中状态变化时不闪烁
 */
public class RecyclerViewItemAnimator extends DefaultItemAnimator {

    public RecyclerViewItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
