/*
 * Holds one key's email and fingerprint-derived ID, plus public and secret keys parsed from
 * armored text when supplied. Each setter parses its text against the shared ID. A parse failure
 * is logged and leaves the previously stored key unchanged, so the getters return null until a set
 * succeeds.
 */
package com.zalvono.dsmail.model.pgp.data

import com.zalvono.dsmail.util.LogUtil

import java.io.IOException

import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPSecretKey

class MyPgpKeyInfo(keyFingerprint: String, val email: String) {
    private val keyId = MyPgpKeyId(keyFingerprint)

    private var publicKey: MyPgpPublicKey? = null
    private var secreteKey: MyPgpSecretKey? = null

    fun getPGPPublicKey(): PGPPublicKey? = publicKey?.pgpPublicKey
    fun getPGPSecretKey(): PGPSecretKey? = secreteKey?.pgpSecretKey
    fun getSecreteKey(): MyPgpSecretKey? {
        return secreteKey
    }

    fun setPublicKeyText(keyText: String) {
        // The return inside each catch exits the method before the assignment, which keeps the old
        // value; other exception types propagate to the caller.
        publicKey = try {
            MyPgpPublicKey(keyId, keyText)
        } catch (e: IOException) {
            LogUtil.e(LOG_TAG, "setPublicKeyText failed.")
            return
        } catch (e: PGPException) {
            LogUtil.e(LOG_TAG, "setPublicKeyText failed.")
            return
        }
    }

    fun setSecretKeyText(keyText: String) {
        secreteKey = try {
            MyPgpSecretKey(keyId, keyText)
        } catch (e: IOException) {
            LogUtil.e(LOG_TAG, "setSecretKeyText failed.")
            return
        } catch (e: PGPException) {
            LogUtil.e(LOG_TAG, "setSecretKeyText failed.")
            return
        }
    }

    companion object {
        private const val LOG_TAG = "MyPgpKeyInfo"
    }
}
