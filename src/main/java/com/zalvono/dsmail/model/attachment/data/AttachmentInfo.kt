/*
 * Groups the attachments of a message: pending temp uploads, uploaded inline images keyed by
 * string, and attachments already on the server.
 */
package com.zalvono.dsmail.model.attachment.data

class AttachmentInfo(val tempAttachmentList: List<TempAttachment>,
                     private val uploadedInlineImageMap: Map<String, TempInlineImage>,
                     val attachmentList: List<Attachment>) {

    fun getTempAttachmentIdList(): List<Long> {
        val tempAttachmentIdList = mutableListOf<Long>()
        tempAttachmentIdList.addAll(tempAttachmentList.map { it.id })
        // Inline image ids are converted to Long and listed after the temp attachment ids, in the
        // map's iteration order.
        tempAttachmentIdList.addAll(uploadedInlineImageMap.values.map { it.tempAttachmentId.toLong() })

        return tempAttachmentIdList
    }

    companion object {
        fun newInstanceForSaveDraftResult(attachmentList: List<Attachment>): AttachmentInfo {
            return AttachmentInfo(listOf(), mapOf(), attachmentList)
        }
    }
}
