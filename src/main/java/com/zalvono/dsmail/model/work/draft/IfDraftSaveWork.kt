/*
 * Lets a draft-saving work combine its saved draft id and the server's attachment data into one
 * result.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.net.vos.member.AttachmentVo

interface IfDraftSaveWork {

    val attachmentVoList: List<AttachmentVo>

    val remoteDraftId: Long

    fun getDraftSaveWorkResult(): DraftSaveWorkResult {
        val remoteDraftId = remoteDraftId
        // Each attachment is tied to the same draft id, which is read once above.
        val attachmentList = attachmentVoList.map {
            Attachment(it, remoteDraftId)
        }

        return DraftSaveWorkResult(remoteDraftId, attachmentList)
    }

}
