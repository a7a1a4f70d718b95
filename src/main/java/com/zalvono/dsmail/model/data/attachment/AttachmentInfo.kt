/*
 * Groups temporary attachments, uploaded inline images keyed by string, and regular attachments.
 */
package com.zalvono.dsmail.model.data.attachment

import com.zalvono.dsmail.model.data.inlineimage.TempInlineImage

class AttachmentInfo constructor(
    val tempAttachmentList: List<TempAttachment>,
    private val uploadedInlineImageMap: Map<String, TempInlineImage>,
    val attachmentList: List<Attachment>
) {
    /**
     * Lists the temp attachment ids first, then the inline images' temp attachment ids converted
     * to Long, and keeps duplicates.
     */
    fun getTempAttachmentIdList(): List<Long> {
        val ids = ArrayList<Long>()
        ids.addAll(tempAttachmentList.map { it.id })
        ids.addAll(uploadedInlineImageMap.values.map { it.tempAttachmentId.toLong() })
        return ids
    }
}
