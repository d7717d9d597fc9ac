/*
 * Plain holder for one settings row. Its view type decides which of its display fields and its
 * click listener an adapter reads when drawing the row.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.view.View;

/**
 * 设置页的一项；viewType 0 标题、1 带头像的账号行、2 普通行、3 按钮
 */
public class SettingItem {

    /**
     * Defaults to 2, so an item that never sets a type draws as an ordinary row.
     */
    private int viewType = 2;
    private int iconResId;
    private String iconUrl;
    private String title;
    private String content;
    /**
     * False unless set, so no dot shows by default.
     */
    private boolean redDotVisible;
    private int btnBackgroundResId;
    /**
     * Null until set; the item itself never calls it.
     */
    private View.OnClickListener listener;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    public boolean isRedDotVisible() {
        return redDotVisible;
    }

    public void setRedDotVisible(boolean redDotVisible) {
        this.redDotVisible = redDotVisible;
    }

    public int getBtnBackgroundResId() {
        return btnBackgroundResId;
    }

    public void setBtnBackgroundResId(int btnBackgroundResId) {
        this.btnBackgroundResId = btnBackgroundResId;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}
