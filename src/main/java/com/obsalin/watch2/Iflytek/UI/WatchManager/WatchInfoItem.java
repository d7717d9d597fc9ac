package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.view.View;

/**
 * 手表资料页的一项：图标、标题、内容，行尾箭头是否显示
 */
public class WatchInfoItem {

    private int iconResId;
    private String title;
    private String content;
    private boolean isEndImageExists;
    private View.OnClickListener listener;

    public WatchInfoItem() {
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEndImageExists() {
        return isEndImageExists;
    }

    public void setIsEndImageExists(boolean isEndImageExists) {
        this.isEndImageExists = isEndImageExists;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}
