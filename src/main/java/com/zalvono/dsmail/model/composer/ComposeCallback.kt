/*
 * Declares the callbacks a composer host implements to update a composing message, with a
 * completion callback, and to upload files.
 */
package com.zalvono.dsmail.model.composer

import com.zalvono.dsmail.model.data.message.ComposingMessage

interface ComposeCallback {
    fun updateComposingMessage(composingMessage: ComposingMessage, onCompleteCallback: (ComposingMessage) -> Unit)

    /**
     * Callback to upload files
     */
    fun uploadFiles(composingMessage: ComposingMessage)
}
