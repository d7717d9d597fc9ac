/*
 * Callback for a tap on a whole list row, given the row view and its position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.view.View;

/**
 * 列表项点击
 */
public interface RecyclerViewOnItemClickListener {
    void onItemClick(View view, int position);
}
