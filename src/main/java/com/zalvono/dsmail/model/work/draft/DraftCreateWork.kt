/*
 * Saves a composing message as a new remote draft and keeps the new draft id and the attachments
 * the server returns. These values are exposed through remoteDraftId and attachmentVoList for the
 * inherited save-result logic.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.net.vos.member.AttachmentVo
import com.zalvono.dsmail.net.vos.response.draft.DraftCreateVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal class DraftCreateWork(
    workEnvironment: WorkEnvironment,
    private val message: ComposingMessage
) : BaseSaveDraftWork<DraftCreateVo>(workEnvironment) {

    private var resultDraftId: Long = 0
    private var resultAttachmentVoList = emptyList<AttachmentVo>()

    override fun onPrepareRequestCall(): ApiRequestCall<DraftCreateVo> =
        ApiDraft().setAsCreate(message)

    /**
     * The fields change only on a successful response; otherwise remoteDraftId stays 0 and
     * attachmentVoList stays empty.
     */
    override fun onHandleResponse(responseVo: DraftCreateVo) {
        if (responseVo.isSuccess) {
            resultDraftId = responseVo.id
            resultAttachmentVoList = responseVo.attachment
        }
    }

    override val remoteDraftId: Long
        get() = resultDraftId

    override val attachmentVoList: List<AttachmentVo>
        get() = resultAttachmentVoList
}
