/*
 * Chains a mailbox change with a full mailbox relisting as one compound work. The id, the optional
 * name and the optional parent go to MailboxSetWork, and a MailboxListComplexWork follows it in
 * the list.
 */
package com.zalvono.dsmail.model.work.mailbox

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailboxSetAndUpdateWork(workEnvironment: WorkEnvironment, private val mMailboxId: Int, private val mMailboxName: String?, private val mParentId: Int?) : AbstractApiCompoundWork<Unit>(workEnvironment) {
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = mutableListOf<AbstractApiRequestWork<*, *>>()
        // Added first, so the set request comes before the relisting in the list.
        val work0 = MailboxSetWork(workEnvironment, mMailboxId, mMailboxName, mParentId)
        workList.add(work0)
        val work1 = MailboxListComplexWork(workEnvironment)
        workList.add(work1)
        return workList
    }
}
