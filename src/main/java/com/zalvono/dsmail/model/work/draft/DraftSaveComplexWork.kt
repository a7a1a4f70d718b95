/*
 * Wraps a draft save in LocalDraftProxyWork. A message without a draft id is created as a new
 * remote draft, and one with an id updates that draft; the chosen work is returned from
 * getBaseWork.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.net.vos.member.AttachmentVo
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal class DraftSaveComplexWork(
        workEnvironment: WorkEnvironment,
        composingMessage: ComposingMessage
) : LocalDraftProxyWork(workEnvironment, composingMessage, true), IfDraftSaveWork {

    /**
     * Chosen once at construction; a later change to isWithDraftId does not switch the work.
     */
    private val baseWork: BaseSaveDraftWork<*> = with(composingMessage) {
        if (!isWithDraftId) {
            DraftCreateWork(workEnvironment, this)
        } else {
            DraftSetWork(workEnvironment, draftId, this)
        }
    }

    override val remoteDraftId: Long
        get() = baseWork.remoteDraftId

    override val attachmentVoList: List<AttachmentVo>
        get() = baseWork.attachmentVoList

    override fun getBaseWork(): AbstractWork<*> = baseWork
}
