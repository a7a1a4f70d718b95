/*
 * Wraps one RFC 822 token (name, address, comment) to give a recipient's display name, bare or
 * bracketed address, full description and a syntax check. Instances come only from the companion
 * factories: parsed text, a name and address pair, an existing token, or a Bundle written by
 * toBundle. The address, description and display name are computed once at construction. The
 * display name also depends on a server setting read at that moment. toMailList splits a list into
 * strings without building instances.
 */
package com.zalvono.dsmail.model.data

import android.os.Bundle
import android.text.TextUtils
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import java.net.IDN
import java.util.regex.Pattern

/**
 * A wrapper class of Rfc822Token.
 */
class EmailAddress private constructor(
    val rfc822Token: Rfc822Token
) {
    /**
     * Computed once without brackets; a null address becomes an empty string.
     */
    private val address: String = getAddress(false)
    private val allDescription: String = rfc822Token.toString()

    // Without quoted display names, the name is taken from the text before "<address>", surrounding quotes stripped;
    // an empty name falls back to the part of the address before "@".
    private val mTextName = (if (MailPlusServerInfoManager.isDisplayNameWithQuote()) rfc822Token.name else run {
        sPattern.matcher(rfc822Token.toString()).takeIf { it.find() && it.groupCount() == 1 }?.let { matcher ->
            matcher.group(1).let { nameRe ->
                nameRe.takeIf { it.length > 1 && it[0] == '\"' && it[it.length - 1] == '\"' }?.run {
                    nameRe.substring(1, nameRe.length - 1)
                } ?: nameRe
            }
        } ?: rfc822Token.name
    }
    ).takeIf {
        !it.isNullOrEmpty()
    } ?: rfc822Token.address?.run {
        substringBefore("@")
    }.orEmpty()

    companion object {
        private const val hostNamePatternSection = "[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?"
        private const val accountPatternSection = "[^\\\\,;<>@:/\\{\\}\\[\\]\\(\\)\"\\s\\.]+"

        private const val BUNDLE_KEY__NAME = "name"
        private const val BUNDLE_KEY__ADDRESS = "address"
        private const val BUNDLE_KEY__COMMENT = "comment"

        // Lazily captures all text, newlines included, before optional whitespace and a final
        // angle-bracketed part containing @.
        private val sPattern: Pattern = Pattern.compile("((?s).*?)\\s*<[^<|^>]*?@[^<|^>]*?>\$")
        // Local part: dot-separated runs without separators, brackets, quotes, whitespace or dots,
        // so leading, trailing or doubled dots fail.
        private val accountPattern: Pattern = Pattern.compile("$accountPatternSection(\\.$accountPatternSection)*")
        // Host: dot-separated labels of 1 to 63 letters, digits or hyphens, not starting or ending
        // with a hyphen.
        private val hostNamePattern: Pattern = Pattern.compile("$hostNamePatternSection(\\.$hostNamePatternSection)*")

        @JvmStatic
        fun fromAllDescription(textAllDescription: String): EmailAddress {
            return Rfc822Tokenizer.tokenize(textAllDescription).let {
                EmailAddress(rfc822Token = if (it.isNotEmpty()) it[0] else Rfc822Token("", "", ""))
            }
        }

        @JvmStatic
        fun fromNameAddress(name: String?, address: String?): EmailAddress {
            return EmailAddress(
                rfc822Token = Rfc822Token(name, address, "")
            )
        }

        @JvmStatic
        fun fromRfc822Token(token: Rfc822Token): EmailAddress = EmailAddress(rfc822Token = token)

        @JvmStatic
        fun fromBundle(bundle: Bundle): EmailAddress {
            return EmailAddress(
                rfc822Token = Rfc822Token(
                    bundle.getString(BUNDLE_KEY__NAME),
                    bundle.getString(BUNDLE_KEY__ADDRESS),
                    bundle.getString(BUNDLE_KEY__COMMENT)
                )
            )
        }

        /**
         *  @param strEmailList: String of a comma separated list of the form
         *  <ul>
         *  <li><code>user1@example.org</code></li>
         *  <li><code>user1@example.org, user2@example.org, user3@example.org</code></li>
         *  <li><code>Last, First &lt;user1@example.org&gt;</code></li>
         *  </ul>
         *
         *  @param withOnlyMail: if true, the returned list will extract the email string only (e.g. "user-name <user-name@example.org>" -> "user-name@example.org")
         *  otherwise return as input string.
         *
         *  Return empty list instead of null
         */
        @JvmStatic
        fun toMailList(strEmailList: String?, withOnlyMail: Boolean): List<String> = strEmailList?.takeIf {
            // Null or blank input returns an empty list without tokenizing.
            it.isNotBlank()
        }?.let { content ->
            Rfc822Tokenizer.tokenize(content).map {
                if (withOnlyMail) {
                    // A token without an address falls back to its full string.
                    it.address ?: it.toString()
                } else {
                    it.toString()
                }
            }
        } ?: listOf()
    }

    val name get() = mTextName

    fun getAllDescription(): String = allDescription

    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(BUNDLE_KEY__NAME, rfc822Token.name)
            putString(BUNDLE_KEY__ADDRESS, rfc822Token.address)
            putString(BUNDLE_KEY__COMMENT, rfc822Token.comment)
        }
    }

    fun getAddress(): String = address

    override fun equals(other: Any?): Boolean = (other as? EmailAddress)?.let { rfc822Token == it.rfc822Token } ?: false

    override fun hashCode(): Int = rfc822Token.address?.hashCode() ?: 0

    fun getAllDescription(noBracketIfWithoutName: Boolean): String {
        return if (!noBracketIfWithoutName || !TextUtils.isEmpty(rfc822Token.name)) {
            allDescription
        } else {
            rfc822Token.address.orEmpty()
        }
    }

    fun getDisplayNameOrAddress(): String? = when {
        // Uses the raw token name, not the stripped name property, and returns null if the name is
        // empty and the address null.
        TextUtils.isEmpty(rfc822Token.name) -> rfc822Token.address
        else -> rfc822Token.name
    }

    /**
     *  getAddress with/without "<" and ">"
     *
     */
    fun getAddress(isWithBrackets: Boolean): String = rfc822Token.address.orEmpty().let {
        if (isWithBrackets) {
            "<$it>"
        } else it
    }

    val isValid: Boolean
        get() {
            val strAddress = rfc822Token.address
            if (strAddress.isNullOrEmpty()) {
                return false
            }
            var result = false
            val tokens = strAddress.split("@")
            // IDN.toASCII converts a Unicode host to ASCII before matching; an
            // IllegalArgumentException it throws leaves the result false.
            try {
                // check username and host name.
                result = tokens.size == 2 && accountPattern.matcher(tokens[0]).matches()
                        && hostNamePattern.matcher(IDN.toASCII(tokens[1])).matches()
            } catch (ignored: IllegalArgumentException) {
            }
            return result
        }
}
