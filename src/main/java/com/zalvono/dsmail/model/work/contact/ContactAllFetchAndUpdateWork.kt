/*
 * Runs a contact-group fetch and a contact fetch as one compound request, then writes their
 * results into the user's contact manager. Whether the contact fetch asks only for changes or for
 * every contact is read from the server info once, in init. onPrepareRequestWorkList creates both
 * sub-works and keeps references to them. entirelyHandledResponse later reads their collected
 * lists, so prepare must run before it.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.providers.property.PropertyUtils
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactAllFetchAndUpdateWork(workEnvironment: WorkEnvironment)
    : AbstractApiCompoundWork<Any>(workEnvironment) {

    /**
     * Read once, so the request built in prepare and the store step chosen in
     * entirelyHandledResponse always use the same mode.
     */
    private val mIsSupportIncrementalContact: Boolean

    /**
     * Assigned only in onPrepareRequestWorkList; reading them earlier throws an
     * uninitialized-property error.
     */
    private lateinit var mContactFetchWork: ContactFetchWork<*>
    private lateinit var mContactGroupFetchWork: ContactGroupFetchWork<*>

    init {
        mIsSupportIncrementalContact = MailPlusServerInfoManager.getInstance().isSupportIncrementalContact
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workEnvironment = workEnvironment

        val contactFetchWork = if (mIsSupportIncrementalContact)
            ContactFetchWork.generateInstanceForChanged(workEnvironment)
        else
            ContactFetchWork.generateInstanceForAll(workEnvironment)

        mContactFetchWork = contactFetchWork
        mContactGroupFetchWork = ContactGroupFetchWork<Any>(workEnvironment)

        val contactWorkList = ArrayList<AbstractApiRequestWork<*, *>>()
        contactWorkList.add(mContactGroupFetchWork)
        contactWorkList.add(mContactFetchWork)

        return contactWorkList
    }

    override fun entirelyHandledResponse(responseVo: CompoundResponseVo): Boolean {
        val result = super.entirelyHandledResponse(responseVo)

        val contactList = mContactFetchWork.contactList
        val contactGroupList = mContactGroupFetchWork.contactGroupList

        // Without a user component, or when a fetch failed, nothing is stored and the last-updated
        // time is not advanced, so the next incremental fetch asks for the same range again.
        App.getInstance().userComponent?.takeIf { result }?.let {
            if (mIsSupportIncrementalContact) {
                // Incremental mode merges the changed contacts and passes the server's existing
                // ids, which stay null if the response carried none.
                it.contactManager().update(contactList, contactGroupList, mContactFetchWork.existContactIds)
            } else {
                it.contactManager().replaceAll(contactList, contactGroupList)
            }
            PropertyUtils.updateContactLastUpdatedTime(workEnvironment.context, mContactFetchWork.serverTime)
        }

        return result
    }
}
