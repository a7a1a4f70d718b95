/*
 * Creates a mailbox and then refreshes the mailbox list as one compound work.
 * MailboxListComplexWork writes the fetched mailboxes into the cache and database, so the new
 * mailbox appears locally without a separate reload.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is to create a mailbox and update the mailbox list
 */
class MailboxCreateAndUpdateWork(workEnvironment: WorkEnvironment,
                                 private val mMailboxName: String,
                                 private val mParentId: Int) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        val mailboxCreateWork = MailboxCreateWork(workEnvironment, mMailboxName, mParentId)
        val mailboxListComplexWork = MailboxListComplexWork(workEnvironment)
        // The create request is listed ahead of the list refresh. This ordering lets the refresh
        // reflect the newly created mailbox.
        workList.add(mailboxCreateWork)
        workList.add(mailboxListComplexWork)
        return workList
    }
}
