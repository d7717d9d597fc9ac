/*
 * Callback for a tap on a sub-layout inside a list row, given that view and the row position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.view.View;

/**
 * 列表项中某一区域的点击
 */
public interface RecyclerViewOnLayoutClickListener {
    void onLayoutClick(View view, int position);
}
