package com.zalvono.dsmail.providers

import android.content.Context
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper

/**
 * Which signature the composer adds (the mobile one typed in the app, the sender's web one from
 * the server, or none), kept per account, and the mobile signature's text.
 */
object SignatureUtils {
    private const val KEY__SIGNATURE_TYPE = "signature_type"
    private const val KEY__MOBILE_SIGNATURE = "mobile_signature"
    private const val KEY__NOT_SHOW_PROMOTE_DIALOG = "not_show_signature_promote_dialog"

    enum class SignatureType(val stringResId: Int) {
        MOBILE(R.string.signature_type_mobile),
        WEB(R.string.signature_type_web),
        NONE(R.string.signature_type_none)
    }

    /**
     * A mobile signature is plain text, so it needs HTML escaping; a web signature is HTML already.
     */
    class SignatureInfo(val signature: String, val isNeedEscape: Boolean)

    /**
     * A newly logged-in account follows its web signature until the user picks another type.
     */
    fun loginInit() {
        if (!AccountPreferenceHelper.contains(KEY__SIGNATURE_TYPE)) {
            setSignatureType(SignatureType.WEB)
        }
    }

    fun querySignatureType(): SignatureType {
        val name = AccountPreferenceHelper.getString(KEY__SIGNATURE_TYPE, SignatureType.WEB.name)
        return SignatureType.values().firstOrNull { it.name == name } ?: SignatureType.WEB
    }

    fun setSignatureType(type: SignatureType) {
        AccountPreferenceHelper.putString(KEY__SIGNATURE_TYPE, type.name)
    }

    fun queryMobileSignature(): String {
        return AccountPreferenceHelper.getString(KEY__MOBILE_SIGNATURE, "").orEmpty()
    }

    fun setMobileSignature(signature: String) {
        AccountPreferenceHelper.putString(KEY__MOBILE_SIGNATURE, signature)
    }

    /**
     * The signature for a mail from this sender: a reply or forward (withQuote) takes the sender's
     * reply signature when it has one.
     */
    fun getSignature(fromAccount: SettingSmtp.AccountInfo, withQuote: Boolean): SignatureInfo {
        return when (querySignatureType()) {
            SignatureType.MOBILE -> SignatureInfo(queryMobileSignature(), true)
            SignatureType.WEB -> {
                val forReply = fromAccount.signatureForReply
                val signature = if (withQuote && !forReply.isNullOrEmpty()) forReply else fromAccount.signature
                SignatureInfo(signature.orEmpty(), false)
            }
            SignatureType.NONE -> SignatureInfo("", false)
        }
    }

    fun setNotShowPromoteDialog(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(KEY__NOT_SHOW_PROMOTE_DIALOG, true)
            .apply()
    }
}
