/*
 * Wraps a virtual mailbox list response. Each entry links a virtual id to the real mailbox id and
 * carries a name, and getVirtualMailboxInfoList wraps each entry in a VirtualMailboxInfo.
 */
package com.zalvono.dsmail.net.vos.response.mailbox

import com.zalvono.dsmail.model.data.mailbox.VirtualMailboxInfo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailboxListVirtualResponseVo: BasicResponseVo() {

    class MailboxVirtualDataVo {
        /**
         * These are read-only views of id and mailbox_id; both stay 0 if the response omits them.
         */
        val virtualId: Int
            get() = id
        val realId: Int
            get() = mailbox_id

        private var id: Int = 0 // 虛擬路徑type 的 id
        private var mailbox_id: Int = 0 // 同名直接路徑下的 id
        var name: String? = null
            private set
    }

    private var data: MailboxListVirtualDataVo? = null

    private class MailboxListVirtualDataVo {
        var mailbox: List<MailboxVirtualDataVo>? = null
            private set
    }

    /**
     * Returns an empty collection when data or its mailbox list is absent.
     */
    fun getVirtualMailboxInfoList(): Collection<VirtualMailboxInfo> {
        return data?.mailbox?.map { VirtualMailboxInfo(it) } ?: emptyList()
    }
}
