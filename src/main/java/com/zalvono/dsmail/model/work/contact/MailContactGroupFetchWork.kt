/*
 * Fetches the full list of mail contact groups, with no incremental mode. Each response entry is
 * converted into a MailContactGroup, and callers read the groups through contactGroupList after
 * the response is handled.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.MailContactGroup
import com.zalvono.dsmail.net.request.contact.ApiMailContactGroup
import com.zalvono.dsmail.net.vos.response.contact.MailContactGroupResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailContactGroupFetchWork(workEnvironment: WorkEnvironment) : AbstractApiRequestWork<Unit, MailContactGroupResponseVo>(workEnvironment) {


    private val mContactGroupList = ArrayList<MailContactGroup>()

    override fun onPrepareRequestCall(): ApiRequestCall<MailContactGroupResponseVo> {
        return ApiMailContactGroup().setAsList()
    }

    override fun onHandleResponse(responseVo: MailContactGroupResponseVo) {
        super.onHandleResponse(responseVo)

        val contactGroupVoList = responseVo.contactGroupList
        val contactGroups = contactGroupVoList.map { MailContactGroup(it) }

        // This appends rather than replaces. contactGroupList exposes this same mutable list typed
        // as read-only, so it stays empty until a response has been handled.
        mContactGroupList.addAll(contactGroups)
    }

    val contactGroupList: List<MailContactGroup>
        get() = mContactGroupList
}
