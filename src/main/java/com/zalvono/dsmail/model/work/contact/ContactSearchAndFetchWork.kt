/*
 * Searches the server for contacts matching one email address and hands the matches to the work
 * status handler as the result. The address is lowercased once at construction. onHandleResponse
 * collects contacts only from successful responses, and onSetResult passes the collected list on.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.data.Contact
import com.zalvono.dsmail.model.data.EmailAddress
import com.zalvono.dsmail.net.request.ApiContact
import com.zalvono.dsmail.net.vos.response.ContactResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.Locale

class ContactSearchAndFetchWork(workEnvironment: WorkEnvironment, emailAddress: EmailAddress)
    : AbstractApiRequestWork<Any?, ContactResponseVo>(workEnvironment) {

    private val mEmailList: List<String>
    private val mContactList = ArrayList<Contact>()

    init {
        val address = emailAddress.address
        // A single lowercased address. toLowerCase uses the root locale.
        mEmailList = listOf(address.toLowerCase(Locale.ROOT))
    }

    override fun onPrepareRequestCall(): ApiRequestCall<ContactResponseVo> {
        return ApiContact().setAsListBySearch(mEmailList)
    }

    override fun onHandleResponse(responseVo: ContactResponseVo) {
        super.onHandleResponse(responseVo)
        // A failed response adds nothing, so the result is then an empty list rather than null.
        if (responseVo.isSuccess) {
            mContactList.addAll(responseVo.contactList.map { Contact(it) })
        }
    }

    private val contactList: List<Contact>
        get() = mContactList

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Any?>?) {
        super.onSetResult(workStatusHandler)
        // With a null handler the list is dropped; the handler receives the live list, not a copy.
        workStatusHandler?.setResult(contactList)
    }
}
