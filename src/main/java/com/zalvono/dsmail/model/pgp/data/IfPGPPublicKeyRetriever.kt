/*
 * Lookup contract that returns the public key for a key ID, or null.
 */
package com.zalvono.dsmail.model.pgp.data

import org.bouncycastle.openpgp.PGPPublicKey

interface IfPGPPublicKeyRetriever {
    fun findPGPPublicKey(keyId: Long): PGPPublicKey?
}
