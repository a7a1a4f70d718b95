/*
 * Requests the contact list, either in full or only the contacts changed since the stored
 * last-updated time, and collects the results for a caller to read afterwards. The private
 * constructor is reached only through the two companion factories, which fix the mode.
 * onHandleResponse turns each returned item into a Contact and records the server time and, when
 * present, the ids of contacts that still exist.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.data.Contact
import com.zalvono.dsmail.net.request.ApiContact
import com.zalvono.dsmail.net.vos.response.ContactResponseVo
import com.zalvono.dsmail.providers.property.PropertyUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactFetchWork<Result> private constructor(
        environment: WorkEnvironment,
        private val mUseIncremental: Boolean = false) : AbstractApiRequestWork<Result, ContactResponseVo>(environment) {

    /**
     * Stays null unless a response sets isWithExistContactIds.
     */
    var existContactIds: Collection<Int>? = null
        private set

    var serverTime: Long = 0
        private set

    private val mContactList = ArrayList<Contact>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactResponseVo> =
            if (mUseIncremental) {
                ApiContact().setAsListWithLastModifiedTime(
                        PropertyUtils.queryContactLastUpdatedTime(workEnvironment.context)
                )
            } else {
                ApiContact().setAsList()
            }

    override fun onHandleResponse(responseVo: ContactResponseVo) {
        super.onHandleResponse(responseVo)

        // Appends rather than replaces, so repeated responses on one instance accumulate.
        mContactList.addAll(responseVo.contactList.map { Contact(it) })

        if (responseVo.isWithExistContactIds) {
            existContactIds = responseVo.existContactIds
        }

        // Comes from the response, not the device clock, and stays 0 until a response arrives.
        serverTime = responseVo.serverTime
    }

    val contactList: List<Contact>
        get() = mContactList

    companion object {
        fun generateInstanceForAll(workEnvironment: WorkEnvironment): ContactFetchWork<*> = ContactFetchWork<Any>(workEnvironment)
        fun generateInstanceForChanged(workEnvironment: WorkEnvironment): ContactFetchWork<*> = ContactFetchWork<Any>(workEnvironment, true)
    }
}
