/*
 * Compound work that deletes one contact by id and then refreshes all contact data through
 * ContactFetchAndUpdateWork.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactDeleteAndUpdateWork(
        workEnvironment: WorkEnvironment,
        private val contactId: Int
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        val deleteWork = ContactDeleteWork(workEnvironment, contactId)
        val fetchAndUpdateWork = ContactFetchAndUpdateWork(workEnvironment)
        // The list order puts the delete before the refresh.
        workList.add(deleteWork)
        workList.add(fetchAndUpdateWork)
        return workList
    }
}
