/*
 * Sends a create request for one contact. The result is the new contact's id, or null when no
 * usable id came back.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.dsmail.net.vos.response.contact.ContactCreateResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactCreateWork(workEnvironment: WorkEnvironment, private val contact: Contact) : BaseContactApiRequestWork<Int, ContactCreateResponseVo>(workEnvironment) {
    /**
     * Stays null unless a successful response with a nonzero id arrives.
     */
    private var contactId: Int? = null

    override fun onPrepareRequestCall(): ApiRequestCall<ContactCreateResponseVo> {
        return ApiContact().setAsCreate(contact)
    }

    override fun onHandleResponse(responseVo: ContactCreateResponseVo) {
        super.onHandleResponse(responseVo)
        // An id of 0 counts as no id, so a success with id 0 leaves the result null and
        // ContactCreateAndUpdateWork skips its fetch.
        if (responseVo.isSuccess && responseVo.id != 0) {
            contactId = responseVo.id
        }
    }

    override fun getResult(): Int? {
        return contactId
    }
}
