/*
 * Holds a temporary attachment ID together with a content ID.
 */
package com.zalvono.dsmail.model.data.inlineimage

class TempInlineImage(val tempAttachmentId: Int, val contentId: String)
