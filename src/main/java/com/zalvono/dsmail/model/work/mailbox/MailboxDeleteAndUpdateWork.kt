/*
 * Deletes the given mailboxes and then refreshes the mailbox list as one compound work. The
 * refresh updates the local cache and database to match the server after the deletion.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This work is to delete a list of mailboxes and fetch the mailbox list
 */
class MailboxDeleteAndUpdateWork(workEnvironment: WorkEnvironment,
                                 mailboxIdList: List<Int>) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * Copies the caller's list, so later changes to it do not change the ids handed to
     * MailboxDeleteWork.
     */
    private val mMailboxIdList: MutableList<Int> = ArrayList(mailboxIdList)

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        val mailboxDeleteWork = MailboxDeleteWork(workEnvironment, mMailboxIdList)
        val mailboxListComplexWork = MailboxListComplexWork(workEnvironment)
        // The delete is listed before the refresh, so the refreshed list comes after the removal.
        workList.add(mailboxDeleteWork)
        workList.add(mailboxListComplexWork)
        return workList
    }
}
