/*
 * Fetches one contact from the server, by id or by an email address resolved to an id, and returns
 * it for editing. The request uses whichever of contactId or emailAddress a constructor set. A
 * successful response fills two parallel lists: the SimpleContact list that doUpdate pushes into
 * the contact manager, and the full Contact list that onSetResult returns. Both of those methods
 * read data filled by onHandleResponse, so they must run after it.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.dsmail.net.vos.response.contact.ContactGetResponseVo
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

/**
 * Query contact info with given contact id or email address.
 */
class ContactGetWork private constructor(workEnvironment: WorkEnvironment) : BaseContactQueryApiRequestWork<List<IfContactForEdit>, ContactGetResponseVo>(workEnvironment) {
    /**
     * Property initializers below run as part of the private primary constructor, before this
     * body, so the assigned id is not reset to null.
     */
    constructor(workEnvironment: WorkEnvironment, contactId: Int) : this(workEnvironment) {
        this.contactId = contactId
    }

    constructor(workEnvironment: WorkEnvironment, emailAddress: EmailAddress) : this(workEnvironment) {
        this.emailAddress = emailAddress
    }

    private var contactId: Int? = null
    private var emailAddress: EmailAddress? = null
    private val simpleContactList: MutableList<SimpleContact> = ArrayList()
    private val contactList: MutableList<Contact> = ArrayList()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactGetResponseVo> {
        // An explicit id wins; otherwise the id is looked up locally for the address; otherwise 0
        // is used. An address with no local match therefore requests contact 0.
        val contactId = this.contactId
            ?: emailAddress?.let { ContactUtils.queryContactId(workEnvironment.context, it) }
            ?: 0

        return ApiContact().setAsGet(contactId)
    }

    override fun onHandleResponse(responseVo: ContactGetResponseVo) {
        if (responseVo.isSuccess) {
            with(responseVo.contacts) {
                simpleContactList.addAll(map { SimpleContact.fromVo(it) })
                contactList.addAll(map { Contact.fromVo(it) })
            }
        }
    }

    override fun doUpdate(contactManager: SynoContactManager) {
        contactManager.updateContact(simpleContactList)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>?) {
        super.onSetResult(workStatusHandler)
        workStatusHandler?.setResult(contactList)
    }
}
