/*
 * Plain data holder whose four values RecyclerViewAdapter reads when it binds a row.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

/**
 * 通用列表项：图标、标题、内容，以及行尾图标是否显示
 */
public class RecyclerViewItem {
    /**
     * 0 means no icon, and the adapter then clears the image.
     */
    private int iconResId;
    private String title;
    private String content;
    /**
     * Controls visibility only; false hides the end image but keeps its space.
     */
    private boolean isEndImageExists;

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
}
