/*
 * Holds the input for a PGP sign and/or encrypt operation. The sender, recipients and both flags
 * can only be set through enableSign and enableEncryption. Callers assign the keys, passphrase and
 * file path directly.
 */
package com.zalvono.dsmail.model.pgp.data

import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPSecretKey

class PgpSignEncryptRequest(
    val text: String?
) {
 	/**
 	 * Starts false and no call resets it once enableSign has set it.
 	 */
 	var isEnableSign = false
        private set

	var keyForSigning : PGPSecretKey? = null

	var seder : String? = null
        private set

	var passPhraseForSign : CharArray? = null

    var isEnableEncryption = false
        private set

	var keysForEncryption : Collection<PGPPublicKey>? = null

	var recipients : Collection<String>? = null
        private set

	var filePath: String? = null


    fun enableSign(sender: String) {
        this.seder = sender
        this.isEnableSign = true
	}

    fun enableEncryption(recipientEmails: Collection<String>) {
        this.recipients = recipientEmails
        this.isEnableEncryption = true
    }

    fun enableCompress() : Boolean {
        // Compression is always on
        return true
    }
}
