/*
 * Holds one mail body as plain text, HTML and a list of quoted blocks, along with limit flags, a
 * truncation flag, PGP text and a private mode that is either Default or Pgp. Constructors fill it
 * from a network value object, from raw strings, or from another body; the copy constructor
 * delegates to updateBody, which copies every field. The no-argument form builds an empty body
 * whose isWithData is false. The blockQuoteList setter copies elements into the body's own list,
 * so no instance passed in ends up shared.
 */
package com.zalvono.dsmail.model.data

import android.text.TextUtils
import com.zalvono.dsmail.net.vos.MessageBodyVo

/**
 * For MessageBody data structure.
 */
class MessageBody {

    var pgpText: String? = null

    /**
     * Only the no-argument constructor clears this, and updateBody copies it from another body.
     */
    var isWithData = true
        private set

    private var mType = Type.Default

    var plain: String? = null
    var html: String? = null
    var blockQuoteList: MutableList<String> = ArrayList()
        set(list) {
            // Keeps the same list instance and replaces its content
            field.clear()
            field.addAll(list)
        }

    var isPlainExceedLimit = false
    var isHtmlExceedLimit = false
    var isBlockQuoteExceedLimit = false

    var isTruncated: Boolean = false
        private set

    private enum class Type {
        Default,
        Pgp
    }

    /**
     * True if any of the three parts has content; for example, html "", plain null and one quote
     * gives true.
     */
    val isWithContent: Boolean
        get() = !TextUtils.isEmpty(html)
                || !TextUtils.isEmpty(plain)
                || !blockQuoteList.isEmpty()

    val isWithHtmlContent: Boolean
        get() = !TextUtils.isEmpty(html)

    val isWithTextContent: Boolean
        get() = !TextUtils.isEmpty(plain)

    /**
     * From Java this also yields a two-argument form, and every exceed-limit flag is left false.
     */
    @JvmOverloads
    constructor(plain: String?, html: String?, blockQuoteList: List<String>? = emptyList()) :
            this(plain, html, blockQuoteList, false, false, false)

    /**
     * isWithData stays true, the mode stays Default and the exceed-limit flags stay false.
     */
    constructor(messageBodyVo: MessageBodyVo) {
        plain = messageBodyVo.plain
        html = messageBodyVo.html
        blockQuoteList = ArrayList(messageBodyVo.blockQuoteList)
        isTruncated = messageBodyVo.isTruncated
    }

    constructor(messageBody: MessageBody) {
        updateBody(messageBody)
    }

    constructor(plain: String?, html: String?, blockQuoteList: List<String>?, plainExceedLimit: Boolean, htmlExceedLimit: Boolean, blockQuoteExceedLimit: Boolean) {
        this.plain = plain
        this.html = html
        // With a null list, the initial empty list is kept.
        if (blockQuoteList != null) {
            this.blockQuoteList = ArrayList(blockQuoteList)
        }

        isPlainExceedLimit = plainExceedLimit
        isHtmlExceedLimit = htmlExceedLimit
        isBlockQuoteExceedLimit = blockQuoteExceedLimit
    }

    constructor() : this("", "") {
        isWithData = false
    }

    fun usesPgp(): Boolean = mType == Type.Pgp

    /**
     * Returns false in Pgp mode even when there is no HTML.
     */
    fun usesPlain(): Boolean = mType == Type.Default && !isWithHtmlContent

    fun changeToUsePgp() {
        mType = Type.Pgp
    }

    /**
     * Copies the private mode and pgpText too, so the two bodies behave alike afterwards.
     */
    fun updateBody(messageBody: MessageBody) {
        isWithData = messageBody.isWithData
        html = messageBody.html
        plain = messageBody.plain
        pgpText = messageBody.pgpText
        blockQuoteList = messageBody.blockQuoteList
        isTruncated = messageBody.isTruncated
        mType = messageBody.mType
        isPlainExceedLimit = messageBody.isPlainExceedLimit
        isHtmlExceedLimit = messageBody.isHtmlExceedLimit
        isBlockQuoteExceedLimit = messageBody.isBlockQuoteExceedLimit
    }
}
