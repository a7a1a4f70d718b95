/*
 * Classifies a text as an armored encrypted message, a clear-signed message or neither, and
 * carries the secret key and passphrase chosen to decrypt it. The constructor sets the flags once
 * from checkPgpMessage. Decryption info is attached afterwards through setDecryptionInfo.
 */
package com.zalvono.dsmail.model.pgp.data

import java.util.regex.Pattern

import org.bouncycastle.openpgp.PGPSecretKey

class PgpDecryptVerifyRequest(val text: String) {
    companion object {
        @JvmField
        val PGP_MESSAGE: Pattern

        init {
            // DOTALL lets the dot span newlines and MULTILINE anchors ^ and $ at line boundaries,
            // so each marker must sit on its own line; the reluctant .*? stops at the first end
            // marker.
            PGP_MESSAGE = Pattern.compile("(^-----BEGIN PGP MESSAGE-----$.*?^-----END PGP MESSAGE-----$)", Pattern.DOTALL or Pattern.MULTILINE)
        }

        private val PGP_SIGNED_MESSAGE = Pattern.compile("(^-----BEGIN PGP SIGNED MESSAGE-----$.*?^-----BEGIN PGP SIGNATURE-----$.*?^-----END PGP SIGNATURE-----$)",
                Pattern.DOTALL or Pattern.MULTILINE)

        // 0: encrypted message, 1: signed message, -1: neither
        fun checkPgpMessage(message: String): Int {
            val signedMessageMatcher = PGP_SIGNED_MESSAGE.matcher(message)
            val messageMatcher = PGP_MESSAGE.matcher(message)
            var result = -1

            // The encrypted pattern is tested first, so text holding both kinds of block gives 0.
            if (messageMatcher.find()) {
                result = 0
            } else if (signedMessageMatcher.find()) {
                result = 1
            }
            return result
        }
    }

    var secretKeyForDecryption: PGPSecretKey? = null
        private set

    var passPhraseForDecryption: CharArray? = null
        private set

    fun setDecryptionInfo(pgpSecretKey: PGPSecretKey, passPhrase: CharArray?) {
        secretKeyForDecryption = pgpSecretKey
        passPhraseForDecryption = passPhrase
    }

    var isWithVerify = false
    var isWithDecrypt = false

    init {
        val result = checkPgpMessage(text)
        when (result) {
            0 -> {
                isWithVerify = false
                isWithDecrypt = true
            }
            1 -> {
                isWithVerify = true
                isWithDecrypt = false
            }
            else -> {
                isWithVerify = false
                isWithDecrypt = false
            }
        }
    }
}
