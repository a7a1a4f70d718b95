/*
 * Pairs a temporary attachment id with a content id for an inline image.
 */
package com.zalvono.dsmail.model.data

class TempInlineImage(val tempAttachmentId: Int, val contentId: String)
