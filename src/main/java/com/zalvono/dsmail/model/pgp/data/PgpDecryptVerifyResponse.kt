/*
 * Result of a decrypt or verify step, pairing a signature code and a decryption code with the user
 * IDs of the signing key. Instances come only from the companion factories, which use the
 * constructor defaults for whichever half they leave out. Callers then read the is* checks or turn
 * a failure code into a localized string. decryptedText is filled in separately after
 * construction.
 */
package com.zalvono.dsmail.model.pgp.data

import android.content.Context

import com.zalvono.dsmail.R

import org.bouncycastle.openpgp.PGPPublicKey
import org.openintents.openpgp.OpenPgpSignatureResult

class PgpDecryptVerifyResponse private constructor(val signatureResult: Int = VERIFYING_RESULT_NO_SIGNATURE, val decryptionResult: Int = DECRYPTION_RESULT_NOT_ENCRYPTED, val userIdsForVerifyingKey: List<String> = emptyList()) {

    /**
     * Stays null until a caller assigns it; no factory sets it.
     */
    var decryptedText: String? = null

    fun isWithEncryption(): Boolean {
        return decryptionResult != DECRYPTION_RESULT_NOT_ENCRYPTED
    }

    fun isWithSignature(): Boolean {
        return signatureResult != VERIFYING_RESULT_NO_SIGNATURE
    }

    fun isDecryptionSuccess(): Boolean {
        return decryptionResult == DECRYPTION_RESULT_DECRYPTED
    }

    fun isVerifyingSuccess(): Boolean {
        return signatureResult == VERIFYING_RESULT_SUCCESS
    }

    fun getDecryptionErrorMessage(context: Context): String {
        // The else branch also covers the not-encrypted and decrypted codes and returns the
        // generic failure string for them.
        return context.getString(when (decryptionResult) {
            DECRYPTION_RESULT_FAIL_NO_EKY -> R.string.error_pgp_no_key
            DECRYPTION_RESULT_FAIL_INVALID_KEYPHRASE -> R.string.error_pgp_invalid_passphrase
            DECRYPTION_RESULT_FAIL_UNKNOWN -> R.string.error_pgp_decrypt_fail
            else -> R.string.error_pgp_decrypt_fail
        })
    }

    /**
     * Returns null for success and for no signature; for an invalid signature it names the first
     * user ID when one is known.
     */
    fun getSignatureErrorMessage(context: Context): String? {
        var text: String? = null
        when (signatureResult) {
            VERIFYING_RESULT_INVALID_SIGNATURE -> text = if (userIdsForVerifyingKey.isNotEmpty()) {
                context.getString(R.string.error_pgp_invalid_signature, userIdsForVerifyingKey[0])
            } else {
                context.getString(R.string.error_pgp_unknown_signature)
            }
            VERIFYING_RESULT_NO_KEY -> text = context.getString(R.string.error_pgp_no_key)
        }
        return text
    }

    companion object {
        @JvmStatic
        fun generateForVerifyNoSignature() = PgpDecryptVerifyResponse(VERIFYING_RESULT_NO_SIGNATURE)

        @JvmStatic
        fun generateForInvalidSignature() = PgpDecryptVerifyResponse(VERIFYING_RESULT_INVALID_SIGNATURE)

        @JvmStatic
        fun generateDecryptionSuccess() = PgpDecryptVerifyResponse(decryptionResult = DECRYPTION_RESULT_DECRYPTED)

        @JvmStatic
        fun generateForDecryptionWithInvalidKeyPhrase() = PgpDecryptVerifyResponse(decryptionResult = DECRYPTION_RESULT_FAIL_INVALID_KEYPHRASE)

        @JvmStatic
        fun generateForDecryptionWithoutKey() = PgpDecryptVerifyResponse(decryptionResult = DECRYPTION_RESULT_FAIL_NO_EKY)

        @JvmStatic
        fun generateForDecryptionError() = PgpDecryptVerifyResponse(decryptionResult = DECRYPTION_RESULT_FAIL_UNKNOWN)

        /**
         * Only String entries of the key's user IDs are kept; a null key gives an empty list.
         */
        @JvmStatic
        fun generateDecryptionSuccessWithVerify(verifySuccess: Boolean, verifyingKey: PGPPublicKey?) = PgpDecryptVerifyResponse(if (verifySuccess) VERIFYING_RESULT_SUCCESS else VERIFYING_RESULT_INVALID_SIGNATURE, DECRYPTION_RESULT_DECRYPTED, if (verifyingKey != null) verifyingKey.userIDs.asSequence().filterIsInstance<String>().toList() else emptyList())

        @JvmStatic
        fun generateForVerifying(signatureResult: OpenPgpSignatureResult): PgpDecryptVerifyResponse {
            // maps OpenPgpSignatureResult result codes
            val sigValidCode: Int = when (signatureResult.result) {
                1, 3 -> VERIFYING_RESULT_SUCCESS
                2 -> VERIFYING_RESULT_NO_KEY
                0, 4, 5, 6 -> VERIFYING_RESULT_INVALID_SIGNATURE
                else -> VERIFYING_RESULT_NO_SIGNATURE
            }
            // The user IDs are copied into a new list. When they are absent the list is empty, so
            // getSignatureErrorMessage falls back to the unknown-signature text.
            return PgpDecryptVerifyResponse(sigValidCode, userIdsForVerifyingKey = if (signatureResult.userIds != null) ArrayList(signatureResult.userIds) else emptyList())
        }

        /**
         * Zero means the step did not apply, one means success and negative values are failures.
         * The success codes stay private, so callers test for them through isVerifyingSuccess and
         * isDecryptionSuccess.
         */
        const val VERIFYING_RESULT_NO_SIGNATURE = 0
        private const val VERIFYING_RESULT_SUCCESS = 1
        const val VERIFYING_RESULT_NO_KEY = -1
        const val VERIFYING_RESULT_INVALID_SIGNATURE = -2

        const val DECRYPTION_RESULT_NOT_ENCRYPTED = 0
        private const val DECRYPTION_RESULT_DECRYPTED = 1
        const val DECRYPTION_RESULT_FAIL_INVALID_KEYPHRASE = -1
        const val DECRYPTION_RESULT_FAIL_NO_EKY = -2
        const val DECRYPTION_RESULT_FAIL_UNKNOWN = -3
    }
}
