/*
 * Models the SMTP sender accounts and the one chosen as default, built either directly or from
 * server value objects through fromVo. AccountInfo stores a sender's name, address and comment
 * alongside new-mail and reply signatures, and converts to and from an Rfc822Token. The init block
 * makes sure defaultAccount is never null: it falls back to the first account, or to an empty
 * placeholder when there are no accounts.
 */
package com.zalvono.dsmail.model.data

import android.text.util.Rfc822Token
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.SettingSmtpVo
import com.zalvono.dsmail.net.vos.member.SignatureVo

class SettingSmtp(defaultAccountInfo: AccountInfo? = null,
                  accountInfoList: List<AccountInfo> = ArrayList()) {

    data class AccountInfo(
            @SerializedName("id") val id: Int = 0,
            @SerializedName("name") val name: String? = "",
            @SerializedName("address") val address: String? = "",
            @SerializedName("comment") val comment: String? = "",
            @SerializedName("signature") val signature: String? = null,
            @SerializedName("signatureForReply") val signatureForReply: String? = null) {

        constructor(id: Int = 0,
                    rfc822Token: Rfc822Token,
                    signature: String? = null,
                    signatureForReply: String? = null
        ) : this(id,
                rfc822Token.name,
                rfc822Token.address,
                rfc822Token.comment,
                signature,
                signatureForReply
        )

        /**
         * Rebuilt from name, address and comment on each read; toString uses it, so the id and
         * signatures never appear in the text form.
         */
        val rfc822Token get() = Rfc822Token(name, address, comment)

        val isWithSignature: Boolean
            get() = (signature != null || signatureForReply != null)

        override fun toString() = rfc822Token.toString()

        override fun equals(other: Any?) = when {
            this === other -> true
            other !is AccountInfo -> false
            id != other.id -> false
            name != other.name -> false
            address != other.address -> false
            comment != other.comment -> false
            signature != other.signature -> false
            signatureForReply != other.signatureForReply -> false
            else -> true
        }

        /**
         * Mixes all six fields with the multiplier 31 and counts null as 0, so accounts that are
         * equal also hash alike.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (address?.hashCode() ?: 0)
            result = 31 * result + (comment?.hashCode() ?: 0)
            result = 31 * result + (signature?.hashCode() ?: 0)
            result = 31 * result + (signatureForReply?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Copied into its own ArrayList, so later changes to the caller's list do not reach this one.
     */
    val accountList: List<AccountInfo> = ArrayList(accountInfoList)
    val defaultAccount: AccountInfo

    /**
     * A default equal to AccountInfo() counts as missing. With a null default and accounts [a, b],
     * defaultAccount becomes a. With no accounts, it stays the empty AccountInfo().
     */
    init {
        val nullObj = AccountInfo()
        val default = defaultAccountInfo ?: nullObj
        defaultAccount = if (default == nullObj && accountList.isNotEmpty()) {
            accountList[0]
        } else {
            default
        }
    }

    companion object {

        /**
         * Builds one AccountInfo per SmtpVo in list order. If several share defaultId the last one
         * wins, and if none matches, the constructor picks the first.
         */
        fun fromVo(settingSmtpVo: SettingSmtpVo, signatureVoList: List<SignatureVo>? = null): SettingSmtp {
            val defaultId = settingSmtpVo.defaultId
            var defaultAccount: AccountInfo? = null
            val accountList = arrayListOf<AccountInfo>().apply {
                // A stored signature takes priority; otherwise the one whose id matches
                // newMailSignatureId is used, and an empty string if there is no match or no list.
                // The reply signature comes only from the list, by replyMailSignatureId. Both have
                // %0A removed.
                settingSmtpVo.smtpList.forEach { smtpVo: SettingSmtpVo.SmtpVo ->
                    val account = AccountInfo(
                            id = smtpVo.id,
                            name = smtpVo.displayName,
                            address = smtpVo.mail,
                            comment = "",
                            signature = (smtpVo.signature ?: signatureVoList?.firstOrNull {
                                smtpVo.newMailSignatureId == it.id
                            }?.content.orEmpty()).withoutUrlNewLineChars(),
                            signatureForReply = signatureVoList?.firstOrNull {
                                smtpVo.replyMailSignatureId == it.id
                            }?.content.orEmpty().withoutUrlNewLineChars()
                    )
                    add(account)  // add each account

                    if (smtpVo.id == defaultId) {  // account set as default
                        defaultAccount = account
                    }
                }
            }

            return SettingSmtp(defaultAccount, accountList)
        }

        /**
         * Removes URL-encoded newline characters (%0A).
         */
        private fun String.withoutUrlNewLineChars(): String = this.replace("%0A", "")
    }
}
