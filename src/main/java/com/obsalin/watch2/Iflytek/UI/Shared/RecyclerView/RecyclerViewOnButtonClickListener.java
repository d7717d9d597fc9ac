/*
 * Callback for a button inside a list row, given the clicked view and the row position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.view.View;

/**
 * 列表项中按钮的点击
 */
public interface RecyclerViewOnButtonClickListener {
    void onButtonClick(View view, int position);
}
