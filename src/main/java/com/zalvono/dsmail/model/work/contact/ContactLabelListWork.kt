/*
 * Downloads every contact label and replaces the manager's stored labels with them. Labels are
 * built with ContactGroup.create, the same model used for groups. Each label is paired with its
 * member ids before doUpdate hands the list to replaceAllLabel along with notifyChange.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.net.request.contact.ApiContactLabel
import com.zalvono.dsmail.net.vos.response.contact.ContactLabelListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactLabelListWork(workEnvironment: WorkEnvironment, private val notifyChange: Boolean = true) : BaseContactQueryApiRequestWork<Unit, ContactLabelListResponseVo>(workEnvironment) {
    /**
     * Filled only by onHandleResponse; if no response was handled, it stays empty and
     * replaceAllLabel receives an empty list.
     */
    private val labels = mutableListOf<Pair<ContactGroup, List<Int>>>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactLabelListResponseVo> {
        return ApiContactLabel().setAsList()
    }

    override fun onHandleResponse(responseVo: ContactLabelListResponseVo) {
        labels.addAll(responseVo.labels.map {
            ContactGroup.create(it) to it.members
        })
    }

    override fun doUpdate(contactManager: SynoContactManager) {
        contactManager.replaceAllLabel(labels, notifyChange)
    }
}
