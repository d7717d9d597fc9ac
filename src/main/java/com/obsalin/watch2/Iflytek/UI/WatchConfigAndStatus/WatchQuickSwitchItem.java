package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.view.View;

/**
 * 快捷开关页的一项：itemStatus 1 开、0 关；点行看说明，点开关切换
 */
public class WatchQuickSwitchItem {

    private int iconResId;
    private int titleResId;
    private int itemStatus;
    private View.OnClickListener listener;
    private View.OnClickListener switchListener;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getSwitchListener() {
        return switchListener;
    }

    public void setSwitchListener(View.OnClickListener switchListener) {
        this.switchListener = switchListener;
    }

}
