/*
 * Fetches the account's mailbox list in a single request. The conversation-mode and unread-count
 * flags shape the request. On success it exposes the mailboxes and the expire-schedule flag for a
 * parent work, as MailboxListComplexWork reads them.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMailbox
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is to fetch the mailbox list of an account.
 */
class MailboxFetchAndUpdateWork(
    workEnvironment: WorkEnvironment,
    private val mUseConversationMode: Boolean,
    private val mIsWithUnreadCount: Boolean,
) : BaseMailClientApiRequestWork<Unit, MailboxListResponseVo>(workEnvironment) {
    /**
     * Stays empty when the response was not successful.
     */
    var mailboxInfos: Collection<MailboxInfo> = emptyList()
        private set

	/**
	 * Stays null unless a successful response supplied it, so callers can tell "not reported"
	 * apart from false.
	 */
	var isWithExpireSchedule: Boolean? = null
		private set

    override fun onPrepareRequestCall(): ApiRequestCall<MailboxListResponseVo> {
        return ApiMailbox()
            .setAsList(mIsWithUnreadCount, mUseConversationMode)
    }

    override fun onHandleResponse(responseVo: MailboxListResponseVo) {
        // On failure neither field is touched, and both keep their initial values.
        if (responseVo.isSuccess) {
            mailboxInfos = responseVo.getMailBoxList()
			isWithExpireSchedule = responseVo.isWithExpireSchedule()
        }
    }
}
