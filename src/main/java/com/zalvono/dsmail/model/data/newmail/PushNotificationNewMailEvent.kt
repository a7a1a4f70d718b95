/*
 * Wraps a push event as the parsed new-mail info plus the unread count that comes with it.
 */
package com.zalvono.dsmail.model.data.newmail

import com.zalvono.dsmail.model.push.vos.EventVo

class PushNotificationNewMailEvent(eventVo: EventVo) {

    val newMailInfo: NewMailInfo
    val unreadCount: Int

    init {
        newMailInfo = NewMailInfo.fromVo(eventVo.content)
        unreadCount = eventVo.unreadCount
    }
}
