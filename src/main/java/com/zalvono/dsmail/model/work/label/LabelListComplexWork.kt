/*
 * Builds a label refresh that always fetches the label list and also fetches the priority mailbox,
 * but only when the server supports one and the option is set.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.prioritymailbox.PriorityMailboxGetWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelListComplexWork
constructor(
        workEnvironment: WorkEnvironment,
        private val mIsWithUnreadCount: Boolean = true,
        private val mIsWithPriorityMailbox: Boolean = PreferenceUtilities.getEnablePriorityMailbox(workEnvironment)
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val result = mutableListOf<AbstractApiRequestWork<*, *>>(LabelFetchAndUpdateWork(workEnvironment, mIsWithUnreadCount))

        // Server support is checked each time the list is prepared; if either check fails, the
        // list holds only the label fetch.
        if (MailPlusServerInfoManager.isSupportPriorityMailbox && mIsWithPriorityMailbox) {
            result.add(PriorityMailboxGetWork(workEnvironment))
        }

        return result
    }
}
