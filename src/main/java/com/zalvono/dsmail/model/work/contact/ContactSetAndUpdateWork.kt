/*
 * Saves an edited contact and then fetches it back. The list holds a ContactSetWork followed by a
 * ContactGetWork for the same contactId, so when run in that order the fetched copy reflects the
 * saved changes.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactSetAndUpdateWork(
    workEnvironment: WorkEnvironment,
    private val contact: Contact
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        return mutableListOf<AbstractApiRequestWork<*, *>>().also {
            it += ContactSetWork(workEnvironment, contact)
            it += ContactGetWork(workEnvironment, contact.contactId)
        }
    }
}
