/*
 * Bridges the message composer to the HTML editor and the attachment manager.
 * updateComposingMessage sets attachment info, then fetches the editor content through an
 * asynchronous callback and stores body, API body, preview, data URL images and stickers on the
 * message. uploadFiles later uploads those images and stickers plus temporary attachments. AI-mode
 * and quote calls are forwarded to the editor, and the suspend functions wrap its callbacks so a
 * coroutine can await one result.
 */
package com.zalvono.dsmail.model.composer

import android.webkit.ValueCallback
import com.google.gson.Gson
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.message.MessageBody
import com.zalvono.dsmail.model.editor.HtmlController
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.Unit

/**
 * Helper class to manage compose-related operations like file uploads,
 * HTML processing, and AI functionality.
 */
class ComposeHelper(
    private val htmlController: HtmlController,
    private val attachmentManager: AttachmentManager
) : ComposeUpdateProvider{

    /**
     * Starts all three upload kinds before calling waitForAllTaskComplete, so the wait comes after
     * every upload request. The image and sticker lists are whatever updateComposingMessage last
     * stored on the message.
     */
    override fun uploadFiles(composingMessage: ComposingMessage) {
        uploadDataUrlImages(composingMessage)
        uploadStickers(composingMessage)
        attachmentManager.uploadTempAttachment(composingMessage.from.address)
        attachmentManager.waitForAllTaskComplete()
    }

    private fun uploadDataUrlImages(composingMessage: ComposingMessage) {
        val dataUrlImages = composingMessage.dataUrlImages
        attachmentManager.uploadDataUrlImages(dataUrlImages)
    }

    fun uploadStickers(composingMessage: ComposingMessage) {
        val stickers = composingMessage.stickers
        attachmentManager.uploadStickers(stickers)
    }

    /**
     * Turns the editor callback into a suspension: the coroutine resumes with the first result,
     * stays suspended if the callback never fires, and a second resume would throw.
     */
    suspend fun hasLinkAttachment(): Boolean = suspendCoroutine { cont ->
        htmlController.hasLinkAttachment { result ->
            cont.resume(result)
        }
    }

    suspend fun initAIModeAndGetInput(): String = suspendCoroutine { cont ->
        htmlController.initAIModeAndGetInput(object : HtmlController.HTMLContentCallback {
            override fun onReceiveHtmlContent(html: String) {
                cont.resume(html)
            }
        })
    }

    suspend fun hasValidAIInput(): Boolean = suspendCoroutine { cont ->
        htmlController.hasValidAIInput { result ->
            cont.resume(result)
        }
    }

    suspend fun getQuoteData(): String = suspendCoroutine { cont ->
        htmlController.getQuoteData(object : HtmlController.HTMLContentCallback {
            override fun onReceiveHtmlContent(html: String) {
                cont.resume(html)
            }
        })
    }

    fun leaveAIMode(needToRestoreSelection: Boolean) {
        htmlController.leaveAIMode(needToRestoreSelection)
    }

    fun restoreAIInitialContent(needToHighlight: Boolean) {
        htmlController.restoreAIInitialContent(needToHighlight)
    }

    fun replaceWithAIContent(html: String, needToHighlight: Boolean) {
        htmlController.replaceWithAIContent(html, needToHighlight)
    }

    override fun insertLinkAttachmentDiv() {
        htmlController.setLinkAttachments(attachmentManager.getLinkAttachments())
    }

    override fun adjustLinkAttachmentBeforeSend(onCompleteCallback: (Boolean) -> Unit) {
        htmlController.adjustLinkAttachmentBeforeSend {
            // The reply is parsed as a JSON boolean, so "true" reports true, a null result such as
            // the literal null becomes false, and malformed JSON makes Gson throw before the
            // callback runs.
            val hasRemovedGFolder = Gson().fromJson(it, Boolean::class.java) ?: false
            onCompleteCallback(hasRemovedGFolder)
        }
    }

    override fun updateComposingMessage(
        composingMessage: ComposingMessage,
        onCompleteCallback: (ComposingMessage) -> Unit
    ) {
        // Attachment info is set synchronously before the content request, so it is already on the
        // message when the callback fires.
        composingMessage.setAttachmentInfo(attachmentManager.getAttachmentInfo())
        updateComposingMessageContent(composingMessage,onCompleteCallback)
    }

    private fun updateComposingMessageContent(
        composingMessage: ComposingMessage,
        onCompleteCallback: (ComposingMessage) -> Unit
    ) {
        // The uploaded inline image id map is read before the request and passed to getContent
        // along with the callback.
        val inlineImages = attachmentManager.getUploadedInlineImageIdMap()
        htmlController.getContent(object : ValueCallback<String> {
            override fun onReceiveValue(value: String) {
                val responseJson = Gson().fromJson<GetContentResponse>(value, GetContentResponse::class.java)
                // If parsing yields null, the message keeps its earlier content, but
                // onCompleteCallback is still called.
                responseJson?.let { response ->
                    val dataUrlImages = response.dataURLImages.toList()
                    composingMessage.dataUrlImages = dataUrlImages
                    val stickers = response.stickers.toList()
                    composingMessage.stickers = stickers
                    // Upload status is computed from the newly received images and stickers, not
                    // from the message's earlier lists.
                    composingMessage.setAllInlineImageUploaded(attachmentManager.isInlineImagesUploaded(dataUrlImages, composingMessage.stickers))
                    // body keeps originalHtml and bodyForApi uses html; both share the same plain
                    // text, which also becomes the preview.
                    composingMessage.body = MessageBody(response.text,
                        response.originalHtml
                    )
                    composingMessage.bodyForApi = MessageBody(response.text,
                        response.html
                    )
                    composingMessage.bodyPreview = response.text
                }

                onCompleteCallback(composingMessage)
            }

            // Gson fills these fields by matching JSON keys to the property names.
            inner class GetContentResponse {
                var originalHtml: String = ""
                var html: String = ""
                var text: String = ""
                var dataURLImages: Array<ComposingMessage.DataURLImage> = arrayOf()
                var stickers: Array<ComposingMessage.StickerInfo> = arrayOf()
            }
        }, inlineImages)
    }
}
