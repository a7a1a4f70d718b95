/*
 * Parses armored text into a secret key ring selected by the expected key ID, and exposes the
 * ring's primary secret key and the IDs of every key in the ring. Later lookups walk the ring
 * again to pick keys by ID.
 */
package com.zalvono.dsmail.model.pgp.data

import com.zalvono.dsmail.model.pgp.PgpProcessor

import java.io.ByteArrayInputStream

import java.util.ArrayList

import org.bouncycastle.openpgp.PGPSecretKey
import org.bouncycastle.openpgp.PGPSecretKeyRing

class MyPgpSecretKey(keyId: MyPgpKeyId, keyText: String) {
    val pgpSecretKey: PGPSecretKey
    private val secretKeyRing: PGPSecretKeyRing
    private val subKeyIdList: ArrayList<Long> = arrayListOf()

    init {
        val keyStream = ByteArrayInputStream(keyText.toByteArray())
        secretKeyRing = PgpProcessor.readSecretKeyRing(keyStream, keyId.longId)
        pgpSecretKey = secretKeyRing.secretKey
        val secretKeys = secretKeyRing.secretKeys
        // Records each key's ID in ring order, including the primary key's ID.
        while (secretKeys.hasNext()) {
            val obj = secretKeys.next()
            if (obj is PGPSecretKey) {
                subKeyIdList.add(obj.keyID)
            }
        }
    }

    fun getSubKeyIds(): Collection<Long> {
        return subKeyIdList
    }

    /**
     * Returns matching keys in ring order; an empty or non-matching ID collection gives an empty
     * list.
     */
    fun retrieveSubSecretKey(keyIds: Collection<Long>): Collection<PGPSecretKey> {
        val retList = arrayListOf<PGPSecretKey>()
        val it = secretKeyRing.secretKeys
        while (it.hasNext()) {
            val maybePgpSecretKey = it.next()
            if (maybePgpSecretKey is PGPSecretKey && keyIds.contains(maybePgpSecretKey.keyID)) {
                retList.add(maybePgpSecretKey)
            }
        }
        return retList
    }
}
