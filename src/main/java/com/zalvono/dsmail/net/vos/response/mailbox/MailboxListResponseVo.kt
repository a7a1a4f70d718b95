/*
 * Wraps a mailbox list response, turning each MailboxVo into a MailboxInfo and reporting the
 * schedule mailbox's expiry state.
 */
package com.zalvono.dsmail.net.vos.response.mailbox

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.net.vos.member.MailboxVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailboxListResponseVo: BasicResponseVo() {

    private var data: MailboxListDataVo? = null

    private class MailboxListDataVo {
        var mailbox: List<MailboxVo>? = null
            private set
    }

    /**
     * Returns an empty collection rather than null when the payload is absent.
     */
    fun getMailBoxList(): Collection<MailboxInfo> {
        return data?.mailbox?.map { MailboxInfo(it) } ?: emptyList()
    }

    /**
     * Returns null if data, the list, or a mailbox with SCHEDULE_ID is missing; otherwise returns
     * that mailbox's hasExpired() result.
     */
    fun isWithExpireSchedule(): Boolean? {
        return data?.mailbox?.find { it.mailboxId == MailboxInfo.SCHEDULE_ID }?.hasExpired()
    }
}
