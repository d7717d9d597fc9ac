/*
 * Callback for an image inside a list row, given the clicked view and the row position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.view.View;

/**
 * 列表项中图标的点击
 */
public interface RecyclerViewOnImageViewClickListener {
    void onImageViewClick(View view, int position);
}
