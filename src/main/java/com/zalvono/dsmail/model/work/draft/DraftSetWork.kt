/*
 * Writes the composing message's contents into an existing draft and, on a successful response,
 * keeps the draft id and the attachments the server reports.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.net.vos.member.AttachmentVo
import com.zalvono.dsmail.net.vos.response.draft.DraftSetVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal class DraftSetWork(
        workEnvironment: WorkEnvironment,
        private val draftId: Long,
        private val message: ComposingMessage
) : BaseSaveDraftWork<DraftSetVo>(workEnvironment) {

    /**
     * Stays 0, with an empty attachment list, until a successful response arrives; a failed
     * response leaves both values unchanged.
     */
    private var resultDraftId: Long = 0
    private var resultAttachmentVoList: List<AttachmentVo>

    init {
        resultAttachmentVoList = emptyList()
    }

    override fun onPrepareRequestCall(): ApiRequestCall<DraftSetVo> {
        return ApiDraft().setAsSet(draftId, message)
    }

    override fun onHandleResponse(responseVo: DraftSetVo) {
        if (responseVo.isSuccess) {
            // The stored draft id is the one that was requested, not one read from the response.
            this.resultDraftId = draftId
            this.resultAttachmentVoList = responseVo.attachment
        }
    }

    override val remoteDraftId: Long
        get() = resultDraftId

    override val attachmentVoList: List<AttachmentVo>
        get() = resultAttachmentVoList

}
