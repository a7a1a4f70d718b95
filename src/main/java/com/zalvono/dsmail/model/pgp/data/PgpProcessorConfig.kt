/*
 * Supplies fixed Bouncy Castle settings for PGP processing: a provider, AES-256 as the symmetric
 * cipher, ZIP compression and SHA-256 hashing, each algorithm given as a Bouncy Castle tag
 * constant.
 */
package com.zalvono.dsmail.model.pgp.data

import java.security.Provider
import javax.inject.Inject
import org.bouncycastle.bcpg.CompressionAlgorithmTags
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags
import org.bouncycastle.jce.provider.BouncyCastleProvider

class PgpProcessorConfig @Inject constructor() {
    /**
     * Created once per config object, so each call to provider() on it returns the same instance.
     */
    private val mProvider: Provider = BouncyCastleProvider()

    fun provider(): Provider {
        return mProvider
    }

    fun cipherAlgorithm(): Int {
        return SymmetricKeyAlgorithmTags.AES_256
    }

    fun compressAlgorithm(): Int {
        return CompressionAlgorithmTags.ZIP
    }

    fun hashAlgorithm(): Int {
        return HashAlgorithmTags.SHA256
    }
}
