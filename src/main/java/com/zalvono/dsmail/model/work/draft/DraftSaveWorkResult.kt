/*
 * Save outcome; the defaults give draft id 0 and no attachments.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.attachment.data.Attachment

data class DraftSaveWorkResult(
    val resultDraftId: Long = 0,
    val attachmentList: List<Attachment> = emptyList()
)
