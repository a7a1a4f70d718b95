/*
 * Deletes one or several remote drafts in a single request; the work has no result value (Unit).
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal class DraftDiscardWork : BaseMailClientApiRequestWork<Unit, BasicResponseVo> {

    private var draftIdList: MutableList<Long>

    /**
     * A single id is wrapped in a one-element list, so both constructors feed the same delete
     * call.
     */
    constructor(workEnvironment: WorkEnvironment, draftId: Long) : super(workEnvironment) {
        draftIdList = ArrayList<Long>().apply {
            add(draftId)
        }
    }

    constructor(workEnvironment: WorkEnvironment, draftIds: List<Long>) : super(workEnvironment) {
        // Copies the caller's list, so later changes to that list do not alter which drafts are
        // deleted.
        draftIdList = ArrayList(draftIds)
    }

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> =
        ApiDraft().setAsDelete(draftIdList)
}
