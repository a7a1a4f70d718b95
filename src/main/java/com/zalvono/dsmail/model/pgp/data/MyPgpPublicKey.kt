/*
 * Parses armored public key text into a library key object when constructed.
 */
package com.zalvono.dsmail.model.pgp.data

import com.zalvono.dsmail.model.pgp.PgpProcessor
import com.zalvono.dsmail.util.LogUtil

import java.io.ByteArrayInputStream

import org.bouncycastle.openpgp.PGPPublicKey

class MyPgpPublicKey(keyId: MyPgpKeyId, keyText: String) {
    val pgpPublicKey: PGPPublicKey

    init {
        val keyStream = ByteArrayInputStream(keyText.toByteArray())
        pgpPublicKey = PgpProcessor.readPublicKey(keyStream)

        // A mismatch with the expected ID is only logged; the parsed key is still kept.
        if (keyId.longId != pgpPublicKey.keyID) {
            LogUtil.e(LOG_TAG, "keyId.longId != pgpPublicKey.keyID")
        }
    }

    companion object {
        private const val LOG_TAG = "MyPgpPublicKey"
    }
}
