/*
 * Wraps an Android Rfc822Token as an email address and derives its display name, bare address and
 * full description once, at construction. Instances come only from the companion factories, which
 * build the token from a name and address, a parsed description string, or a Bundle written by
 * toBundle. When MailPlusServerInfoManager.isDisplayNameWithQuote is false, the name is cut from
 * the raw token text by regex. If the name is still empty, it falls back to the local part of the
 * address. isValid checks the syntax of the local part and of the IDN-converted host, and
 * toMailList splits a recipient string into one string per address.
 */
package com.zalvono.dsmail.model.data.address

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import java.net.IDN
import java.util.regex.Pattern

class EmailAddress : AccountHelperObject.IfAccount {
    /**
     * An [Rfc822Token] representing a single address.
     *
     * Defined in package android.text.util
     */
    val rfc822Token: Rfc822Token
    /**
     * The display name
     */
    private val mTextName: String
    /**
     * The mail address, such as john@example.com
     */
    val address: String
    /**
     * Something like:
     * John <john@example.com>
     * OR
     * john@example.com
     */
    val allDescription: String

    val name: String
        get() = mTextName

    private constructor(rfc822Token: Rfc822Token) {
        this.rfc822Token = rfc822Token
        allDescription = rfc822Token.toString()
        // Order matters here: rfc822Token must already be assigned because getAddress reads it.
        // The local name and address below shadow the fields of the same names.
        address = getAddress(false)

        var name: String? = rfc822Token.name
        val address = rfc822Token.address
        if (!MailPlusServerInfoManager.isDisplayNameWithQuote) {
            val matcher = sPattern.matcher(rfc822Token.toString())
            if (matcher.find() && matcher.groupCount() == 1) {
                name = matcher.group(1)
                // remove begin and end quote("") if exit
                if (name.length > 1 && name[0] == '"' && name[name.length - 1] == '"') {
                    name = name.substring(1, name.length - 1)
                }
            }
        }
        // This runs whether or not the regex branch ran. A token with no name therefore gets the
        // local part, and an address without @ is used whole.
        if (TextUtils.isEmpty(name) && address != null) {
            val index = address.indexOf("@")
            //john@example.com -> john
            name = if (index >= 0) address.substring(0, index) else address
        }
        // name is still null only when the token has neither a name nor an address, which gives an
        // empty display name.
        mTextName = name ?: ""
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(BUNDLE_KEY__NAME, rfc822Token.name)
        bundle.putString(BUNDLE_KEY__ADDRESS, rfc822Token.address)
        bundle.putString(BUNDLE_KEY__COMMENT, rfc822Token.comment)
        return bundle
    }

    override fun equals(other: Any?): Boolean {
        return if (other is EmailAddress) {
            // Equality compares whole tokens (name, address and comment), while hashCode uses only
            // the address. Equal tokens share an address, so equal objects still hash alike.
            rfc822Token == other.rfc822Token
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return rfc822Token.address?.hashCode() ?: 0
    }

    fun getAllDescription(noBracketIfWithoutName: Boolean): String {
        return if (noBracketIfWithoutName && TextUtils.isEmpty(rfc822Token.name)) {
            rfc822Token.address ?: ""
        } else {
            allDescription
        }
    }

    override val isSelf: Boolean
        get() = StatusManager.getAccountManagerInstance().isSelf(this)

    override fun getNameOrMe(context: Context): String {
        // isSelf asks the account manager on every access, so the result follows the manager's
        // current state.
        return if (isSelf) context.getString(R.string.str_me) else name
    }

    // if itself is John (John@example.com), return John
    // else if the name is not exist(example@example.com), return example@example.com
    val displayNameOrAddress: String?
        get() = if (TextUtils.isEmpty(rfc822Token.name)) rfc822Token.address else rfc822Token.name

    fun getAddress(isWithBrackets: Boolean): String {
        var address = rfc822Token.address
        address = address ?: ""
        // A null address becomes empty, so with brackets the result is <>.
        return if (isWithBrackets) "<$address>" else address
    }

    fun isValid(): Boolean {
        var result = false
        val addrStr = rfc822Token.address
        if (!addrStr.isNullOrEmpty()) {
            // Exactly one @ is required, so a@b@c splits into three parts and fails. The host is
            // converted with IDN.toASCII before it is matched, and an IllegalArgumentException
            // from that conversion leaves the result false.
            val partIT = addrStr.split("@")
            try {
                if (partIT.size == 2 && accountPattern.matcher(partIT[0]).matches() &&
                        hostNamePattern.matcher(IDN.toASCII(partIT[1])).matches()) {
                    result = true
                }
            } catch (e: IllegalArgumentException) {
                //error host ,like xxxx@afdas;asdas
            }
        }
        return result
    }

    companion object {
        private const val BUNDLE_KEY__NAME = "name"
        private const val BUNDLE_KEY__ADDRESS = "address"
        private const val BUNDLE_KEY__COMMENT = "comment"
        /**
         * Captures everything before a trailing <...@...> at the end of the text. (?s) lets the
         * captured name span line breaks.
         */
        private val sPattern = Pattern.compile("((?s).*?)\\s*<[^<|^>]*?@[^<|^>]*?>\$")

        @JvmStatic
        fun fromNameAddress(name: String?, address: String?): EmailAddress {
            return fromRfc822Token(Rfc822Token(name, address, ""))
        }

        @JvmStatic
        fun fromAllDescription(textAllDescription: String): EmailAddress {
            val rfc822Tokens = Rfc822Tokenizer.tokenize(textAllDescription)
            // An empty description yields a token with empty name, address and comment, so the
            // resulting address and display name are both empty.
            val rfc822Token = if (rfc822Tokens.isNotEmpty()) rfc822Tokens[0] else Rfc822Token("", "", "")
            return fromRfc822Token(rfc822Token)
        }

        @JvmStatic
        fun fromRfc822Token(rfc822Token: Rfc822Token): EmailAddress {
            return EmailAddress(rfc822Token)
        }

        /**
         * Reads the keys written by toBundle. A missing key gives a null field in the rebuilt
         * token.
         */
        fun fromBundle(bundle: Bundle): EmailAddress {
            val name = bundle.getString(BUNDLE_KEY__NAME)
            val address = bundle.getString(BUNDLE_KEY__ADDRESS)
            val comment = bundle.getString(BUNDLE_KEY__COMMENT)
            val rfc822Token = Rfc822Token(name, address, comment)
            return fromRfc822Token(rfc822Token)
        }

        private const val accountPatternSection = "[^\\\\,;<>@:/\\{\\}\\[\\]\\(\\)\"\\s\\.]+"
        // name or account part(before '@'), can not have charactor like \,;<>@[]{}:/"() blank
        private val accountPattern = Pattern.compile("$accountPatternSection(\\.$accountPatternSection)*")

        /**
         * Each host label is 1 to 63 ASCII letters, digits or hyphens and cannot start or end with
         * a hyphen. So mail.example.com passes and -x.com fails.
         */
        private const val hostNamePatternSection = "[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?"
        private val hostNamePattern = Pattern.compile("$hostNamePatternSection(\\.$hostNamePatternSection)*")

        @JvmStatic
        fun toMailList(strEmailList: String?, withOnlyMail: Boolean): List<String> {
            // Null or blank input returns an empty list without tokenizing.
            if (strEmailList.isNullOrBlank())
                return emptyList()
            return Rfc822Tokenizer.tokenize(strEmailList).map { token ->
                if (withOnlyMail)
                    // A token without an address falls back to its full string form even when only
                    // the mail is requested.
                    token.address ?: token.toString()
                else
                    token.toString()
            }
        }
    }
}
