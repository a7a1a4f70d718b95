/*
 * Provides the base class for an editor that holds message HTML. Subclasses supply the content
 * operations. The class fixes the order for loading a message: apply the derived body, then set up
 * composing state when the message is not for viewing only, then notify completion. It also turns
 * signature info into the HTML string handed to subclasses.
 */
package com.zalvono.dsmail.model.editor

import android.webkit.ValueCallback
import com.google.gson.Gson
import com.zalvono.dsmail.model.attachment.data.LinkAttachment
import com.zalvono.dsmail.model.data.DataUtilities
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.MessageBody
import com.zalvono.dsmail.providers.SignatureUtils
import org.apache.commons.lang3.StringEscapeUtils

abstract class HtmlController {
    abstract fun setLinkAttachments(linkAttachments: List<LinkAttachment>)

    abstract fun adjustLinkAttachmentBeforeSend(callback: ValueCallback<String>)

    abstract fun hasLinkAttachment(callback: ValueCallback<Boolean>)

    abstract fun getContent(callback: ValueCallback<String>, inlineImageIdMap: Map<String, String>)

    abstract fun prependText(text: String)

    abstract fun initAIModeAndGetInput(callback: HTMLContentCallback)

    abstract fun replaceWithAIContent(html: String, needToHighlight: Boolean)

    abstract fun restoreAIInitialContent(needToHighlight: Boolean)

    abstract fun leaveAIMode(needToRestoreSelection: Boolean)

    abstract fun hasValidAIInput(callback: ValueCallback<Boolean>)

    abstract fun getQuoteData(callback: HTMLContentCallback)

    protected fun applyMessage(displayMessageInfo: DisplayMessageInfo?) {
        // A null message does nothing, and no completion notification is sent.
        if (displayMessageInfo == null) {
            return
        }

        val content = displayMessageInfo.getDerivedMessageContent()
        applyMessage(content)

        // Composing setup such as reply handling is skipped for messages opened only for viewing.
        if (!displayMessageInfo.isForView) {
            setupComposingContent(displayMessageInfo)
        }

        // This runs last, so observers are told only after content and composing setup have
        // finished.
        notifyOnApplyMessageFinished()
    }

    protected abstract fun applyMessage(displayData: MessageBody.DisplayData)
    protected abstract fun notifyOnApplyMessageFinished()
    protected abstract fun setupComposingContent(displayMessageInfo: DisplayMessageInfo)
    protected abstract fun setSignature(signature: String)

    fun setSignature(signatureInfo: SignatureUtils.SignatureInfo) {
        var sig = signatureInfo.signature
        // Plain-text signatures are escaped and their newlines become <br>, e.g. "A & B\nC"
        // becomes "A &amp; B<br>C".
        if (signatureInfo.isNeedEscape) {
            sig = StringEscapeUtils.escapeHtml4(sig).replace("\n", "<br>")
        }

        // A signature that DataUtilities.isSignatureWithContent rejects becomes an empty string
        // before it reaches the subclass.
        sig = if (DataUtilities.isSignatureWithContent(sig)) sig else ""
        setSignature(sig)
    }

    /**
     * Decodes the received value as a JSON string literal before handing it on, e.g.
     * "\"<p>a</p>\"" becomes <p>a</p>.
     */
    interface HTMLContentCallback : ValueCallback<String> {
        fun onReceiveHtmlContent(html: String)

        override fun onReceiveValue(value: String) {
            // Gson returns null for a JSON null or empty input, and that becomes "".
            val htmlValue: String = Gson().fromJson(value, String::class.java) ?: ""
            onReceiveHtmlContent(htmlValue)
        }
    }
}
