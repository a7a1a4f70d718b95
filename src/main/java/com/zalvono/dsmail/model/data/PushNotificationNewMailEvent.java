/*
 * Wraps a push event: it builds a NewMailInfo from the event content and keeps the unread count
 * the event reports.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.model.push.vos.EventVo;

public class PushNotificationNewMailEvent {
    private NewMailInfo mNewMailInfo;

    private int mUnreadCount;

    public PushNotificationNewMailEvent(EventVo eventVo) {
        mNewMailInfo = new NewMailInfo(eventVo.getContent());
        mUnreadCount = eventVo.getUnreadCount();
    }

    public NewMailInfo getNewMailInfo() {
        return mNewMailInfo;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }
}
