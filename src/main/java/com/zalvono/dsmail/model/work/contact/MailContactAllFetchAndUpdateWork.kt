/*
 * Fetches contact groups and contacts from the server in one compound request, then writes them
 * into the local MailContactManager and stores the server time for the next sync. Whether the
 * contact fetch is incremental or full is fixed when the work is constructed, and that choice
 * drives both the request sent and how results are merged. The two child works are created in
 * onPrepareRequestWorkList and read back after the compound response is handled, so that method
 * must run before internalEntirelyHandledResponse.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.contact.MailContactManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.providers.property.PropertyUtils
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailContactAllFetchAndUpdateWork(workEnvironment: WorkEnvironment): AbstractApiCompoundWork<Unit>(workEnvironment) {

    private val mIsSupportIncrementalContact: Boolean

    private lateinit var mContactFetchWork: MailContactFetchWork
    private lateinit var mContactGroupFetchWork: MailContactGroupFetchWork

    init {
        // Read once at construction, so the request built later and the merge applied afterwards
        // use the same mode even if the server info changes in between.
        mIsSupportIncrementalContact = MailPlusServerInfoManager.isSupportIncrementalContact
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val environment = workEnvironment
        mContactFetchWork = if (mIsSupportIncrementalContact) {
            MailContactFetchWork.generateInstanceForChanged(environment)
        } else {
            MailContactFetchWork.generateInstanceForAll(environment)
        }
        mContactGroupFetchWork = MailContactGroupFetchWork(environment)

        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        workList.add(mContactGroupFetchWork)
        workList.add(mContactFetchWork)
        return workList
    }

    override fun internalEntirelyHandledResponse(compoundResponse: CompoundResponseVo): Boolean {
        val isSuccess = super.internalEntirelyHandledResponse(compoundResponse)

        // The stored last-updated time only advances when the response succeeded and the local
        // manager was actually updated; otherwise the next incremental fetch asks again from the
        // older time.
        if (isSuccess && updateContact()) {
            val serverTime = mContactFetchWork.serverTime
            PropertyUtils.updateContactLastUpdatedTime(workEnvironment.context, serverTime)
        }

        return isSuccess
    }

    private fun updateContact(): Boolean {
        val userComponent = App.getInstance().userComponent
        if (userComponent == null) {
            return false
        }

        val manager = userComponent.contactManager().synoContactManager
        if (manager !is MailContactManager) {
            return false
        }

        val contactList = mContactFetchWork.contactList
        val contactGroupList = mContactGroupFetchWork.contactGroupList
        // Incremental mode passes the ids of contacts that still exist to update, while full mode
        // hands the whole list to replaceAll.
        if (mIsSupportIncrementalContact) {
            val existContactIds = mContactFetchWork.existContactIds
            manager.update(contactList, contactGroupList, existContactIds)
        } else {
            manager.replaceAll(contactList, contactGroupList)
        }

        return true
    }

}
