/*
 * Runs two works in order: it creates a contact, then fetches that contact by the id the create
 * step returned. If the create step yields no id, the second step is a DummyWork. In that case the
 * sequence still has two works, but nothing is fetched.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactCreateAndUpdateWork(workEnvironment: WorkEnvironment, private val contact: Contact) : AbstractSequentialWork<Unit>(workEnvironment) {

    override fun getWorkCount() = 2

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (index) {
            0 -> ContactCreateWork(workEnvironment, contact)
            1 -> {
                // prevWork is the create work, and its result is null when the response failed or
                // carried an id of 0.
                val createdContactId = (prevWork as? ContactCreateWork)?.result
                if (createdContactId != null) {
                    ContactGetWork(workEnvironment, createdContactId)
                } else {
                    DummyWork<Unit>(workEnvironment)
                }
            }
            else -> DummyWork<Unit>(workEnvironment)
        }
    }

}
