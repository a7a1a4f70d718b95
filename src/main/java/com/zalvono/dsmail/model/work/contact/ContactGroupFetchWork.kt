/*
 * Requests every contact group and collects them as ContactGroup objects for the caller to read
 * once the request has been handled.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.data.ContactGroup
import com.zalvono.dsmail.net.request.ApiContactGroup
import com.zalvono.dsmail.net.vos.response.ContactGroupResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactGroupFetchWork<Result>(workEnvironment: WorkEnvironment)
    : AbstractApiRequestWork<Result, ContactGroupResponseVo>(workEnvironment) {

    private val mContactGroupList = ArrayList<ContactGroup>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactGroupResponseVo> = ApiContactGroup().setAsList()

    override fun onHandleResponse(responseVo: ContactGroupResponseVo) {
        super.onHandleResponse(responseVo)
        // Appends to the list, so groups from more than one response on the same instance
        // accumulate; contactGroupList exposes this same list, not a copy.
        mContactGroupList.addAll(responseVo.contactGroupList.map { ContactGroup(it) })
    }

    val contactGroupList: List<ContactGroup>
        get() = mContactGroupList
}
