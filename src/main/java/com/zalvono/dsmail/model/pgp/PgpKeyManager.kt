/*
 * Keeps an in-memory cache of PGP keys, grouped by key id and filled from stored key records, and
 * answers lookups for encryption, signing and secret sub key ids. Lookups find nothing until
 * loadPgpKeys or setKeys has filled the cache, and setKeys also writes the records back to
 * storage. Each access to the map locks on the map itself, and filtered results are built as lists
 * while that lock is held.
 */
package com.zalvono.dsmail.model.pgp

import android.content.Context
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.pgp.data.IfPGPPublicKeyRetriever
import com.zalvono.dsmail.model.pgp.data.MyPgpKeyId
import com.zalvono.dsmail.model.pgp.data.MyPgpKeyInfo
import com.zalvono.dsmail.model.pgp.data.MyPgpSecretKey
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo
import com.zalvono.dsmail.providers.pgp.PgpKeyUtils
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPSecretKey

class PgpKeyManager(@ApplicationContext private val mContext: Context) {
    /**
     * Maps each key id to a single entry that can hold both the public and the secret key text for
     * that id.
     */
    private val mKeyMap = mutableMapOf<MyPgpKeyId, MyPgpKeyInfo>()

    fun loadPgpKeys() {
        val keyInfos: Collection<PgpKeyInfo> = PgpKeyUtils.loadPgpKeys(mContext)
        updateKeysInCache(keyInfos)
    }

    fun clear() {
        synchronized(mKeyMap) {
            mKeyMap.clear()
        }
    }

    /**
     * The cache is updated before storage, so if the storage write throws, the in-memory keys have
     * already changed.
     */
    fun setKeys(keyInfos: Collection<PgpKeyInfo>) {
        // update runtime caches
        updateKeysInCache(keyInfos)

        // update persistence
        PgpKeyUtils.replacePgpKeyInfos(mContext, keyInfos)
    }

    private fun updateKeysInCache(keyInfos: Collection<PgpKeyInfo>) {
        synchronized(mKeyMap) {
            // The cache is rebuilt rather than merged, so keys missing from keyInfos are dropped.
            mKeyMap.clear()
            for (keyInfo: PgpKeyInfo in keyInfos) {
                val pgpKeyId = MyPgpKeyId(keyInfo.keyId)
                // A public record and a secret record with the same id share one entry. For
                // example, (id 7, public) and (id 7, secret) give one entry with both texts set.
                // The first record's email is kept, and a later record of the same kind overwrites
                // the text.
                val myPgpKeyInfo: MyPgpKeyInfo = mKeyMap.getOrPut(pgpKeyId, {
                    MyPgpKeyInfo(keyInfo.keyId, keyInfo.email)
                })

                if (keyInfo.isPublic()) {
                    myPgpKeyInfo.setPublicKeyText(keyInfo.text)
                } else {
                    myPgpKeyInfo.setSecretKeyText(keyInfo.text)
                }
            }
        }
    }

    private fun findKeyInfoByEmail(email: String): Collection<MyPgpKeyInfo> {
        return synchronized(mKeyMap) {
            mKeyMap.values
                .filter { value: MyPgpKeyInfo -> email.equals(value.email, ignoreCase = true) }
        }
    }

    private fun findKeyInfoContainsSubKeyId(ids: Collection<Long>): Collection<MyPgpKeyInfo> {
        return synchronized(mKeyMap) {
            mKeyMap.values.filter { keyInfo: MyPgpKeyInfo ->
                val tmpKeyIds: MutableList<Long> = mutableListOf()
                // Only secret keys are checked, so an entry without a secret key never matches.
                keyInfo.getSecreteKey()?.let {
                    tmpKeyIds.addAll(it.getSubKeyIds())
                }
                // Keeps only the sub key ids that were also requested; the entry matches if any
                // remain.
                tmpKeyIds.retainAll(ids)
                tmpKeyIds.isNotEmpty()
            }
        }
    }

    fun getPGPPublicKeyRetriever(): IfPGPPublicKeyRetriever {
        val allPublicKeys: Collection<PGPPublicKey> = getAllPublicKeys()

        // The retriever indexes the public keys present at call time, so keys loaded later are not
        // seen. If two keys share an id, the later one wins.
        return object : IfPGPPublicKeyRetriever {
            val mPubKeyMap: MutableMap<Long, PGPPublicKey> = HashMap()

            init {
                for (key: PGPPublicKey in allPublicKeys) {
                    mPubKeyMap[key.keyID] = key
                }
            }

            override fun findPGPPublicKey(keyId: Long): PGPPublicKey? {
                return mPubKeyMap[keyId]
            }
        }
    }

    /**
     * Entries without a public key are skipped, and only keys flagged for encryption are returned.
     */
    fun getPublicKeyForEncryption(email: String): Collection<PGPPublicKey> {
        return findKeyInfoByEmail(email)
            .mapNotNull { it.getPGPPublicKey() }
            .filter { it.isEncryptionKey }
    }

    /**
     * Returns only master secret keys that can sign. Entries without a secret key are skipped.
     */
    fun getSecretKeyForSign(email: String): Collection<PGPSecretKey> {
        return findKeyInfoByEmail(email)
            .mapNotNull { it.getPGPSecretKey() }
            .filter { it.isMasterKey && it.isSigningKey }
    }

    /**
     * Entries are first matched by sub key ids, then each secret key is kept only if
     * retrieveSubSecretKey finds keys for the same ids.
     */
    fun getMasterSecretKeyContainsSubKeyIds(ids: Collection<Long>): Collection<MyPgpSecretKey> {
        return findKeyInfoContainsSubKeyId(ids)
            .mapNotNull { it.getSecreteKey() }
            .filter { it.retrieveSubSecretKey(ids).isNotEmpty() }
    }

    private fun getAllPublicKeys(): Collection<PGPPublicKey> {
        return synchronized(mKeyMap) {
            mKeyMap.values
                .mapNotNull { it.getPGPPublicKey() }
        }
    }
}
