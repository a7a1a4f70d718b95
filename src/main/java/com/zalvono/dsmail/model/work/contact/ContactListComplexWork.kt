/*
 * Runs a contact sync in two ordered steps: a fetch-and-update work, then an avatar work for the
 * contacts recorded as changed.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.ContactPreferenceUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactListComplexWork(workEnvironment: WorkEnvironment) : AbstractSequentialWork<Unit>(workEnvironment) {

    override fun getWorkCount(): Int = 2

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (index) {
            0 -> ContactFetchAndUpdateWork(workEnvironment)
            // The ids are read from preferences when index 1 is prepared, not when this work is
            // built; toSet drops repeated ids.
            1 -> ContactGetAvatarSequentialWork(workEnvironment, getContactIdsToGetAvatar())
            else -> DummyWork<Unit>(workEnvironment)
        }
    }

    private fun getContactIdsToGetAvatar(): Set<Int> {
        return ContactPreferenceUtils.getChangedContactIDs(workEnvironment).toSet()
    }

}
