/*
 * Carries one flag through EventBus telling the home page whether to show its unread-notification
 * dot.
 */
package com.obsalin.watch2.Iflytek.UI.Event;

/**
 * EventBus 事件：首页的未读聊天红点是否显示
 */
public class UpdateHomeUnReadNotiMsg {

    private boolean isHaveUnRead;

    public UpdateHomeUnReadNotiMsg(boolean isHaveUnRead) {
        this.isHaveUnRead = isHaveUnRead;
    }

    public boolean isHaveUnRead() {
        return isHaveUnRead;
    }
}
