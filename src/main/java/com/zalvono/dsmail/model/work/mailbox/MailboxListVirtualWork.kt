/*
 * Fetches the virtual mailbox list with a single API request built by
 * ApiMailbox().setAsListVirtual() and keeps it for callers. The response handler runs the base
 * handling first, then copies the list out of the response object.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.data.mailbox.VirtualMailboxInfo
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxListVirtualResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailboxListVirtualWork(workEnvironment: WorkEnvironment) : BaseMailClientApiRequestWork<Unit, MailboxListVirtualResponseVo>(workEnvironment) {
    /**
     * Stays an empty list until a response is handled, and only this class can replace it.
     */
    var virtualMailboxInfos: Collection<VirtualMailboxInfo> = emptyList<VirtualMailboxInfo>()
        private set

    override fun onPrepareRequestCall(): ApiRequestCall<MailboxListVirtualResponseVo> {
        return ApiMailbox().setAsListVirtual()
    }

    override fun onHandleResponse(responseVo: MailboxListVirtualResponseVo) {
        super.onHandleResponse(responseVo)

        virtualMailboxInfos = responseVo.getVirtualMailboxInfoList()
    }
}
