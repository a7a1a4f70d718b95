/*
 * Pairs a temporary attachment id with a content id; no behavior.
 */
package com.zalvono.dsmail.model.attachment.data

class TempInlineImage(
        val tempAttachmentId: Int,
        val contentId: String
)
