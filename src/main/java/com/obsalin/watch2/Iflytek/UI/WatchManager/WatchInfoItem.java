/*
 * Adds a click listener to the RecyclerViewItem fields, and WatchInfoAdapter attaches it to the
 * row it binds.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.view.View;

import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;

/**
 * 手表资料页的一项：图标、标题、内容、行尾箭头，以及点击它的监听
 */
public class WatchInfoItem extends RecyclerViewItem {

    private View.OnClickListener listener;

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
