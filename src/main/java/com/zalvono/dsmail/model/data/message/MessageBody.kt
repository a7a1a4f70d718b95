package com.zalvono.dsmail.model.data.message

import android.text.TextUtils
import com.zalvono.dsmail.net.vos.member.MessageBodyVo

/**
 * Body content of a message.
 *
 *
 * Two kinds of content here:
 * - HTML version (HTML rich-text)
 * - or, Plain version (plain text)
 */
class MessageBody {

    val plain: String?
    val html: String?
    /**
     * @return immutable list
     */
    val blockQuoteList: List<String>
    private val isPlainExceedLimit: Boolean
    private val isHtmlExceedLimit: Boolean
    private val isBlockQuoteExceedLimit: Boolean
    var pgpText: String? = null
    private var type = Type.Default
    /**
     * Indicate whether the body is truncated.
     */
    val isTruncated: Boolean
    val isWithData: Boolean

    /**
     * Empty body which is not loaded with data.
     */
    constructor() {
        plain = null
        html = null
        blockQuoteList = emptyList()
        isPlainExceedLimit = false
        isHtmlExceedLimit = false
        isBlockQuoteExceedLimit = false

        isTruncated = false
        isWithData = false
    }

    @JvmOverloads
    constructor(plain: String?, html: String?, blockQuotes: List<String>? = null, plainExceedLimit: Boolean = false, htmlExceedLimit: Boolean = false,
                blockQuotesExceedLimit: Boolean = false, truncated: Boolean = false, isWithData: Boolean = true) {
        this.plain = plain
        this.html = html
        // Copies the caller's list, so later changes to it don't show up here. A null list becomes
        // an empty list.
        this.blockQuoteList = if (blockQuotes != null) ArrayList(blockQuotes) else emptyList()
        this.isPlainExceedLimit = plainExceedLimit
        this.isHtmlExceedLimit = htmlExceedLimit
        this.isBlockQuoteExceedLimit = blockQuotesExceedLimit

        this.isTruncated = truncated
        this.isWithData = isWithData
    }

    /**
     * The VO has no exceed-limit flags, so they are always false here.
     */
    constructor(messageBodyVo: MessageBodyVo) : this(messageBodyVo.plain, messageBodyVo.html, messageBodyVo.blockQuoteList,
            false, false, false, messageBodyVo.isTruncated)

    constructor(body: MessageBody) : this(body.plain, body.html, body.blockQuoteList, body.isPlainExceedLimit, body.isHtmlExceedLimit,
            body.isBlockQuoteExceedLimit, body.isTruncated, body.isWithData) {

        // pgpText and type are not constructor parameters, so they are copied after delegating.
        this.pgpText = body.pgpText
        this.type = body.type
    }

    fun usesPgp(): Boolean {
        return type === Type.Pgp
    }

    fun usesPlain(): Boolean {
        return type === Type.Default && !isWithHtmlContent
    }

    fun changeToUsePgp() {
        type = Type.Pgp
    }

    /**
     * This can be false even when isWithData is true, if every content field is null or empty.
     */
    val isContentLoaded: Boolean
        get() = html != null || plain != null || !blockQuoteList.isEmpty()

    /**
     * Html version has priority over plain version, which means if a MessageBody has both version
     * content, it uses its html version.
     *
     * @return true if this body uses its html content, false otherwise (uses its plain content)
     */
    val isWithHtmlContent: Boolean
        get() = !TextUtils.isEmpty(html)

    private enum class Type {
        Default,
        Pgp
    }

    data class DisplayData(
        val content: String,

        val blockQuoteList: List<String>,

        val isExceedLimit: Boolean
    )

    /**
     * Compares the html content of both bodies, ignoring newline characters.
     *
     * @return true if both html contents are equal or both are null
     */
    fun isHtmlBodyEqualTo(messageBody: MessageBody): Boolean {
        val jHtml1 = html
        val jHtml2 = messageBody.html

        return if (jHtml1 != null && jHtml2 != null) {
            // Newlines are removed before comparing, so "<p>\n</p>" equals "<p></p>".
            jHtml1.replace("\n", "") == jHtml2.replace("\n", "")
        } else jHtml1 == null && jHtml2 == null
    }

    fun getDisplayData(usePgp: Boolean): DisplayData {
        val pgpText = this.pgpText
        if (usePgp && pgpText != null) {
            // Escaping plus <pre> makes the PGP text render as literal text with its whitespace
            // kept. For example, "a<b" becomes "<pre>a&lt;b</pre>".
            val content = "<pre>${TextUtils.htmlEncode(pgpText)}</pre>"
            return DisplayData(content, blockQuoteList, isBlockQuoteExceedLimit)
        }

        // HTML wins whenever it is non-empty, even if plain text is also present. An empty HTML
        // string counts as missing.
        return if (html.isNullOrEmpty()) {
            if (plain.isNullOrEmpty()) {
                // With no HTML or plain text, the content is empty, but the block quotes and their
                // limit flag are still returned.
                DisplayData("", blockQuoteList, isBlockQuoteExceedLimit)
            }else {
                val htmlContent = "<pre>${TextUtils.htmlEncode(plain)}</pre>"
                DisplayData(htmlContent, blockQuoteList, isPlainExceedLimit || isBlockQuoteExceedLimit)
            }
        }else{
            DisplayData(html, blockQuoteList, isHtmlExceedLimit || isBlockQuoteExceedLimit)
        }
    }
}
