/*
 * Refreshes all contact data as one compound of four list works: address books, contacts, labels
 * and groups. Every sub-work is built with notification turned off. This work sends a single
 * contact-change notification after the whole compound response is handled. isToStopWhenError
 * returns false, so an error in one sub-work does not stop the others.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactFetchAndUpdateWork(workEnvironment: WorkEnvironment) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        // the list works skip their own change notification;
        // a single notification is sent once all of them are handled
        val addressBookListWork = ContactAddressBookListWork(workEnvironment, false)
        val contactListWork = ContactListWork(workEnvironment, false)
        val contactLabelListWork = ContactLabelListWork(workEnvironment, false)
        val contactGroupListWork = ContactGroupListWork(workEnvironment, false)
        // The order of the sub-works in this list is their order in the compound.
        return ArrayList<AbstractApiRequestWork<*, *>>().apply {
            add(addressBookListWork)
            add(contactListWork)
            add(contactLabelListWork)
            add(contactGroupListWork)
        }
    }

    override fun isToStopWhenError(): Boolean = false

    @Throws(WebApiErrorException::class)
    override fun internalEntirelyHandledResponse(responseVo: CompoundResponseVo): Boolean {
        // The finally sends the notification even when handling throws, so listeners still hear
        // about whatever the sub-works managed to apply.
        try {
            return super.internalEntirelyHandledResponse(responseVo)
        } finally {
            ContactUtils.notifyContactChange()
        }
    }

}
