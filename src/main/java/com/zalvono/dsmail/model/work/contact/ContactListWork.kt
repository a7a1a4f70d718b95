/*
 * Pulls contacts changed since the stored last-update time and syncs them into the contact
 * manager. onHandleResponse splits the response into contacts to write and ids the server still
 * has. doUpdate applies both, saves the server time as the next cutoff, and then updates the
 * stored changed-id set that ContactListComplexWork reads for avatar fetching.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.ContactPreferenceUtils
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.dsmail.net.vos.response.contact.ContactListResponseVo
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactListWork(workEnvironment: WorkEnvironment, private val notifyChange: Boolean = true) : BaseContactQueryApiRequestWork<Unit, ContactListResponseVo>(workEnvironment) {

    private var serverTime = 0
    private val changedContacts: MutableList<SimpleContact> = ArrayList()
    private val existContactIds: MutableList<Int> = ArrayList()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactListResponseVo> {
        return ApiContact().setAsListWithLastModifiedTime(
            ContactPreferenceUtils.getLastUpdatedTime(workEnvironment),
            ContactUtils.queryAddressBookServerIds(workEnvironment.context)
        )
    }

    override fun onHandleResponse(responseVo: ContactListResponseVo) {
        existContactIds.addAll(responseVo.existContactIds)
        // Hidden or mail-less contacts are neither written nor kept among existing ids; remove
        // drops only the first matching id.
        responseVo.contactList.forEach { vo ->
            if (vo.is_hidden || vo.mailList.isEmpty()) {
                // remove hidden or mail-less contact in existContactIds
                existContactIds.remove(vo.id)
            } else {
                changedContacts += SimpleContact.fromVo(vo)
            }
        }
        serverTime = responseVo.serverTime
    }

    override fun doUpdate(contactManager: SynoContactManager) {
        contactManager.updateContact(changedContacts, existContactIds, notifyChange)
        // Written after updateContact, so a throw there leaves the old cutoff in place and the
        // same range is requested again.
        ContactPreferenceUtils.setLastUpdateTime(workEnvironment, serverTime)
        updateChangedContactIDs()
    }

    private fun updateChangedContactIDs() {
        val modifiedIDSet = ContactPreferenceUtils.getChangedContactIDs(workEnvironment)
        // Example: stored {1,2,3}, existing [1,3,4] and changed contact 4 give removed {2} and
        // added [4].
        val removedIDs = modifiedIDSet - existContactIds
        val addedIDs = changedContacts.map { it.contactId }

        ContactPreferenceUtils.removeChangedContactIDs(workEnvironment, removedIDs)
        ContactPreferenceUtils.insertChangedContactIDs(workEnvironment, addedIDs)
    }
}
