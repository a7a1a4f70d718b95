/*
 * Fetches mail contacts from the server, either the full list or only those changed since the
 * stored last-updated time. It keeps the parsed contacts, the ids of contacts that still exist and
 * the server time, so a caller can read them after the response is handled. Instances come only
 * from the two factory methods, which fix the mode.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.net.request.contact.ApiMailContact
import com.zalvono.dsmail.net.vos.response.contact.MailContactResponseVo
import com.zalvono.dsmail.providers.property.PropertyUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailContactFetchWork private constructor(
    workEnvironment: WorkEnvironment,
    private val mUseIncremental: Boolean = false
) : AbstractApiRequestWork<Unit, MailContactResponseVo>(workEnvironment) {

    private val mContactList = ArrayList<MailContact>()
    private val mExistContactIds = ArrayList<Int>()

    var serverTime: Long = 0
        private set


    override fun onPrepareRequestCall(): ApiRequestCall<MailContactResponseVo> {
        return if (mUseIncremental) {
            // Incremental mode reads the time that PropertyUtils saved after a previous sync and
            // asks only for contacts modified since then.
            val lastUpdatedTime = PropertyUtils.queryContactLastUpdatedTime(workEnvironment.context)
            ApiMailContact().setAsListWithLastModifiedTime(lastUpdatedTime)
        } else {
            ApiMailContact().setAsList()
        }
    }

    override fun onHandleResponse(responseVo: MailContactResponseVo) {
        super.onHandleResponse(responseVo)

        val contactVoList = responseVo.contactList
        val contacts = contactVoList.map { MailContact(it) }

        // The lists are appended to, not replaced, so a second handled response on the same
        // instance would add to the earlier entries.
        mContactList.addAll(contacts)
        mExistContactIds.addAll(responseVo.existContactIds)
        // Stays 0 until a response has been handled.
        serverTime = responseVo.serverTime
    }

    val contactList: List<MailContact>
        get() = mContactList

    val existContactIds: List<Int>
        get() = mExistContactIds

    companion object {
        fun generateInstanceForAll(workEnvironment: WorkEnvironment): MailContactFetchWork {
            return MailContactFetchWork(workEnvironment)
        }

        fun generateInstanceForChanged(workEnvironment: WorkEnvironment): MailContactFetchWork {
            return MailContactFetchWork(workEnvironment, true)
        }
    }
}
