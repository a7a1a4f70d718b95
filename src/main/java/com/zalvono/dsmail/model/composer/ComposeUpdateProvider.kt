package com.zalvono.dsmail.model.composer

import com.zalvono.dsmail.model.data.message.ComposingMessage
import kotlin.Unit

/**
 * Compose operations used while editing. Results that depend on the editor come back through
 * callbacks, not return values.
 */
interface ComposeUpdateProvider {

    /**
     * Upload files including attachments, data URL images and stickers to the server.
     */
    fun uploadFiles(composingMessage: ComposingMessage)

    /**
     * Insert the link attachments to the composing message HTML content.
     */
    fun insertLinkAttachmentDiv()

    /**
     * Adjust link attachment div before sending email.
     */
    fun adjustLinkAttachmentBeforeSend(onCompleteCallback: (Boolean) -> Unit)

    /**
     * Update the composing message with uploaded attachment info, uploaded data URL images and
     * stickers.
     */
    fun updateComposingMessage(composingMessage: ComposingMessage, onCompleteCallback: (ComposingMessage) -> Unit)
}
