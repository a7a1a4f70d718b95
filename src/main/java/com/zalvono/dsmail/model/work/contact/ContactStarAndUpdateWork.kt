/*
 * Stars or unstars a contact and then reloads it. A ContactStarWork carrying the setStar flag is
 * listed before a ContactGetWork for the same contactId, so the reload comes after the change.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactStarAndUpdateWork(
    workEnvironment: WorkEnvironment,
    private val contactId: Int,
    private val setStar: Boolean
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        return mutableListOf<AbstractApiRequestWork<*, *>>().also {
            it += ContactStarWork(workEnvironment, contactId, setStar)
            it += ContactGetWork(workEnvironment, contactId)
        }
    }
}
