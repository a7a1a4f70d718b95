/*
 * Searches the server for contacts matching one email address and hands the matching MailContact
 * objects out as the work result through the status handler. The address becomes a one-element
 * search list at construction and is sent when the request is prepared. Matches collected in
 * onHandleResponse are delivered in onSetResult.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.net.request.contact.ApiMailContact
import com.zalvono.dsmail.net.vos.response.contact.MailContactResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class MailContactSearchAndFetchWork(workEnvironment: WorkEnvironment, emailAddress: EmailAddress) : AbstractApiRequestWork<List<IfContactForEdit>, MailContactResponseVo>(workEnvironment) {

    private val mContactList: MutableList<MailContact> = ArrayList()
    private val mEmailList: List<String>

    init {
        val searchTarget = emailAddress.address.lowercase()
        mEmailList = listOf(searchTarget)
    }

    override fun onPrepareRequestCall(): ApiRequestCall<MailContactResponseVo> {
        return ApiMailContact().setAsListBySearch(mEmailList)
    }


    override fun onHandleResponse(responseVo: MailContactResponseVo) {
        super.onHandleResponse(responseVo)

        // On a failed response nothing is added, so the result set later is an empty list rather
        // than null.
        if (responseVo.isSuccess) {
            val contactVoList = responseVo.contactList
            val contacts = contactVoList.map { MailContact(it) }
            contacts.let { mContactList.addAll(it) }
        }
    }

    private val contactList: List<MailContact>
        get() = mContactList

    override fun onSetResult(workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>?) {
        super.onSetResult(workStatusHandler)

        // When the handler is null, no result is delivered.
        workStatusHandler?.setResult(contactList)
    }

}
