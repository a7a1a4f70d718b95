/*
 * Refreshes the mailbox list by running MailboxListVirtualWork and MailboxFetchAndUpdateWork, plus
 * PriorityMailboxGetWork when the server supports priority mailboxes and the flag allows it. That
 * flag defaults to the user's preference, and unread counts are requested by default.
 * onHandleResponse reads the results of the two child works, then stores the expire-schedule flag,
 * updates the mailbox cache and database, and refreshes unread counts. If the conversation mode
 * changed while the work ran, the stored state is left untouched.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.prioritymailbox.PriorityMailboxGetWork
import com.zalvono.dsmail.providers.UnreadCountUtils
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is a complex work which consists of multiple child works to fetch the mailbox list.
 */
class MailboxListComplexWork @JvmOverloads constructor(workEnvironment: WorkEnvironment,
                                                       private val mIsWithUnreadCount: Boolean = true,
                                                       private val mIsWithPriorityMailbox: Boolean = PreferenceUtilities.getEnablePriorityMailbox(
                                                           workEnvironment)) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * Null when the app has no user component, in which case the cache and database update is
     * skipped.
     */
    private val mMailboxManager: MailboxManager?
    private lateinit var mMailboxListVirtualWork: MailboxListVirtualWork
    private lateinit var mMailboxFetchAndUpdateWork: MailboxFetchAndUpdateWork
    /**
     * Lazy, so the preference is read once, at first use when the fetch work is built, and that
     * value is kept. For example, if it reads true there and the user switches to false before the
     * response, isConversationModeChanged returns true.
     */
    private val mUseConversationMode: Boolean by lazy {
        PreferenceUtilities.getUseConversationMode(workEnvironment)
    }

    init {
        mMailboxManager = App.getInstance().userComponent?.mailboxManager()
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        mMailboxListVirtualWork = MailboxListVirtualWork(workEnvironment)
        mMailboxFetchAndUpdateWork = MailboxFetchAndUpdateWork(workEnvironment, mUseConversationMode, mIsWithUnreadCount)

        val work = arrayOf(mMailboxListVirtualWork,
            mMailboxFetchAndUpdateWork)
        return when{
            // Both checks must pass. If the server supports priority mailboxes but
            // mIsWithPriorityMailbox is false, only the two base works run.
            MailPlusServerInfoManager.isSupportPriorityMailbox && mIsWithPriorityMailbox -> listOf(*work, PriorityMailboxGetWork(workEnvironment))
            else -> listOf(*work)
        }
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        // Skipping the update keeps mailboxes fetched under the old mode out of the cache and
        // database. Unread counts are not refreshed in that case either.
        if (isConversationModeChanged()) {
            // if conversation mode is changed, then do not update db and cache.
            return
        }

        val mailboxInfos = mMailboxFetchAndUpdateWork.mailboxInfos
        val withExpireSchedule = mMailboxFetchAndUpdateWork.isWithExpireSchedule
        val virtualMailboxInfos = mMailboxListVirtualWork.virtualMailboxInfos

		// Updates the preference only when the fetch reported a value, so a failed or silent
		// response keeps the earlier setting.
		withExpireSchedule?.let {
			PreferenceUtilities.setIsWithExpiredSchedule(workEnvironment, it)
		}
        // After a failed fetch, mailboxInfos is the empty list, and the empty list is what gets
        // passed here.
        mMailboxManager?.updateMailboxInCacheAndDb(mailboxInfos, virtualMailboxInfos)
        // Unread counts are updated even when mMailboxManager is null.
        UnreadCountUtils.updateUnreadCount(workEnvironment)
    }

    /**
     * Returns true if the conversation mode of [PreferenceUtilities] is changed
     * from the conversation mode when constructing this class.
     */
    private fun isConversationModeChanged(): Boolean {
        return mUseConversationMode != PreferenceUtilities.getUseConversationMode(workEnvironment)
    }
}
