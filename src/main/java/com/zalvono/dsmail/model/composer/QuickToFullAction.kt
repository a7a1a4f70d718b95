/*
 * Sealed, serializable set of three actions: mail encryption, an attachment tied to its upload
 * source, or an AI writer with its init mode.
 */
package com.zalvono.dsmail.model.composer

import com.zalvono.dsmail.model.ai.AIWriterInitMode
import kotlinx.serialization.Serializable

@Serializable
sealed class QuickToFullAction {
    /**
     * A singleton object, so it serializes with no fields.
     */
    @Serializable
    object MailEncrypt : QuickToFullAction()
    @Serializable
    data class Attachment(val source: AttachmentUploadHelper.UploadSource) : QuickToFullAction()
    @Serializable
    data class AIWriter(val aiWriterInitMode: AIWriterInitMode) : QuickToFullAction()
}
