/*
 * Downloads every contact group and replaces the manager's stored groups with them.
 * onHandleResponse collects each group paired with its member ids. doUpdate passes the whole list
 * to replaceAllGroup, forwarding notifyChange, which is true unless the caller passes false.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.dsmail.net.vos.response.contact.ContactListGroupResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactGroupListWork(workEnvironment: WorkEnvironment, private val notifyChange: Boolean = true) : BaseContactQueryApiRequestWork<Unit, ContactListGroupResponseVo>(workEnvironment) {
    private val contactGroups = mutableListOf<Pair<ContactGroup, List<Int>>>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactListGroupResponseVo> {
        return ApiContact().setAsListGroup()
    }

    override fun onHandleResponse(responseVo: ContactListGroupResponseVo) {
        // Each pair keeps the group built from the vo alongside the raw member id list taken from
        // that same vo.
        contactGroups.addAll(responseVo.groups.map {
            ContactGroup.create(it) to it.members
        })
    }

    override fun doUpdate(contactManager: SynoContactManager) {
        contactManager.replaceAllGroup(contactGroups, notifyChange)
    }
}
