/*
 * Holds a virtual id, its real id and a name, read from a response object or given directly. A
 * missing name in the response becomes empty.
 */
package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.net.vos.response.mailbox.MailboxListVirtualResponseVo

class VirtualMailboxInfo {

    val virtualId: Int
    val realId: Int
    val name: String

    constructor(vo: MailboxListVirtualResponseVo.MailboxVirtualDataVo) {
        virtualId = vo.virtualId
        realId = vo.realId
        name = vo.name ?: ""
    }

    constructor(virtualId: Int, realId: Int, name: String) {
        this.virtualId = virtualId
        this.realId = realId
        this.name = name
    }
}
