/*
 * Implements HtmlController by passing content, signature, block quotes and reply setup to a
 * JsoupHandler. Link-attachment and AI operations do nothing or report false or empty results.
 * setMessage is the entry point for loading a message: it records an observer, then runs the base
 * loading sequence, which ends by emitting true to that observer.
 */
package com.zalvono.dsmail.model.editor

import android.text.TextUtils
import android.webkit.ValueCallback
import com.zalvono.dsmail.model.attachment.data.LinkAttachment
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.MessageBody
import io.reactivex.Observer

class JsoupController : HtmlController() {
    private var observerOnApplyMessageFinished: Observer<Boolean>? = null
    private val jsoupHandler = JsoupHandler()

    fun setMessage(displayMessageInfo: DisplayMessageInfo, observer: Observer<Boolean>) {
        // The observer must be stored before the base sequence runs, because the completion
        // notification reads it at the end.
        observerOnApplyMessageFinished = observer

        super.applyMessage(displayMessageInfo)
    }

    override fun setLinkAttachments(linkAttachments: List<LinkAttachment>) {
    }

    override fun adjustLinkAttachmentBeforeSend(callback: ValueCallback<String>) {
        // This always reports the string "false", since link attachments are not supported here.
        callback.onReceiveValue("false")
    }

    override fun hasLinkAttachment(callback: ValueCallback<Boolean>) {
        callback.onReceiveValue(false)
    }

    override fun getContent(callback: ValueCallback<String>, inlineImageIdMap: Map<String, String>) {
        jsoupHandler.getContent(callback, inlineImageIdMap)
    }

    override fun prependText(text: String) {
        jsoupHandler.prependText(text)
    }

    override fun initAIModeAndGetInput(callback: HTMLContentCallback) {
        // An empty string decodes through Gson to null, so the callback receives "".
        callback.onReceiveValue("")
    }

    override fun replaceWithAIContent(html: String, needToHighlight: Boolean) {
    }

    override fun restoreAIInitialContent(needToHighlight: Boolean) {
    }

    override fun leaveAIMode(needToRestoreSelection: Boolean) {
    }

    override fun hasValidAIInput(callback: ValueCallback<Boolean>) {
        callback.onReceiveValue(false)
    }

    override fun getQuoteData(callback: HTMLContentCallback) {
        TODO()
    }

    /**
     * Content and quotes are set before initEditor, so initialization sees both.
     */
    override fun applyMessage(displayData: MessageBody.DisplayData) {
        setContent(displayData.content)
        setBlockQuotes(displayData.blockQuoteList)
        initEditor()
    }

    override fun setupComposingContent(displayMessageInfo: DisplayMessageInfo) {
        val repliedTitle = displayMessageInfo.repliedTitle
        // A null or empty replied title leaves the message as non-reply content.
        if (!repliedTitle.isNullOrEmpty()) {
            setAsReply(repliedTitle)
        }
    }

    override fun notifyOnApplyMessageFinished() {
        if (observerOnApplyMessageFinished != null) {
            // Only onNext(true) is emitted. The observer is never completed here, and it stays
            // stored for later loads.
            observerOnApplyMessageFinished!!.onNext(true)
        }
    }

    override fun setSignature(signature: String) {
        jsoupHandler.setSignature(signature)
    }

    private fun setContent(content: String?) {
        // Null or empty content skips the handler call entirely.
        if (content.isNullOrEmpty()) {
            return
        }

        jsoupHandler.setContent(content)
    }

    private fun setBlockQuotes(quoteList: List<String>) {
        if (quoteList.isEmpty()) {
            return
        }

        jsoupHandler.setBlockQuotes(quoteList)
    }

    private fun initEditor() {
        jsoupHandler.initEditor()
    }

    private fun setAsReply(title: String) {
        jsoupHandler.setAsReply(title)
    }
}
