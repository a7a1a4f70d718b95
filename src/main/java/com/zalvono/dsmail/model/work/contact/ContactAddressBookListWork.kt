/*
 * Fetches the address book list and converts each entry into a ContactGroup. After the response is
 * handled, it records the address book ids in preferences and replaces all address books in the
 * manager. notifyChange is passed through so that a caller batching several list works can turn
 * off per-work notifications.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.ContactPreferenceUtils
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.net.request.contact.ApiContactAddressBook
import com.zalvono.dsmail.net.vos.response.contact.ContactAddressBookListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactAddressBookListWork(workEnvironment: WorkEnvironment, private val notifyChange: Boolean = true)
    : BaseContactQueryApiRequestWork<Unit, ContactAddressBookListResponseVo>(workEnvironment) {

    /**
     * Filled by onHandleResponse and read by doUpdate; if nothing is added, doUpdate replaces the
     * address books with an empty list.
     */
    private val addressBooks = ArrayList<ContactGroup>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactAddressBookListResponseVo> {
        return ApiContactAddressBook().setAsList()
    }

    override fun onHandleResponse(responseVo: ContactAddressBookListResponseVo) {
        // A null entry in the response throws a NullPointerException at the !!.
        addressBooks += responseVo.addressBooks.map { ContactGroup.create(it!!) }
    }

    /**
     * Preferences are updated before the manager, from the same list.
     */
    override fun doUpdate(contactManager: SynoContactManager) {
        ContactPreferenceUtils.updateSpecificAddressBookIds(workEnvironment, addressBooks)
        contactManager.replaceAllAddressBook(addressBooks, notifyChange)
    }

}
