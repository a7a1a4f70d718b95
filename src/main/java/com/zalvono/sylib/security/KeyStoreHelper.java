/*
 * Provides one process-wide AES key for the library. initDefaultSingleton loads the key under a
 * fixed alias from the Android key store, or generates a 256-bit AES/GCM key there. If any step of
 * that throws, it falls back to a software key kept Base64-encoded in private preferences,
 * generating and saving one on first use. The resulting helper is cached in a volatile static with
 * double-checked locking. getDefaultSingleton returns it only after a successful init and null
 * before.
 */
package com.zalvono.sylib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the app's AES key. The key lives in the Android key store; where the device has no
 * Android key store, it is generated once and kept in the app's private preferences.
 */
public class KeyStoreHelper {
    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String DEFAULT_ALIAS = "sylib_default_key";
    private static final String PREF_NAME = "sylib_key_store";
    private static final String PREF_KEY = "key_";

    /**
     * Stays null when loading fails, so each later initDefaultSingleton call tries again.
     */
    private static volatile KeyStoreHelper sDefaultSingleton;

    private final SecretKey mSecretKey;

    private KeyStoreHelper(SecretKey secretKey) {
        mSecretKey = secretKey;
    }

    /**
     * Loads (or creates) the default key once; later calls return the same helper. Null when no
     * key can be had.
     */
    public static KeyStoreHelper initDefaultSingleton(Context context) {
        if (sDefaultSingleton == null) {
            synchronized (KeyStoreHelper.class) {
                if (sDefaultSingleton == null) {
                    // Runs under the class lock, so at most one thread loads or generates the key.
                    SecretKey key = loadOrCreateKey(context.getApplicationContext(), DEFAULT_ALIAS);
                    if (key != null) {
                        sDefaultSingleton = new KeyStoreHelper(key);
                    }
                }
            }
        }
        return sDefaultSingleton;
    }

    public static KeyStoreHelper getDefaultSingleton() {
        return sDefaultSingleton;
    }

    public SecretKey getSecretKey() {
        return mSecretKey;
    }

    private static SecretKey loadOrCreateKey(Context context, String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // Loading with null is how the Android key store is opened; it takes no file or
            // password.
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) {
                // An existing key is returned as is; its parameters are not checked against the
                // ones below.
                return (SecretKey) keyStore.getKey(alias, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            // The key is bound to encrypt and decrypt, GCM, no padding and 256 bits, which
            // KsHelper's AES/GCM/NoPadding cipher matches.
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            // Any failure above, including one during key generation, drops to the preferences
            // path.
            Log.w(TAG, "Android key store not available, using the app-private key: " + e);
        }

        try {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String stored = pref.getString(PREF_KEY + alias, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), KeyProperties.KEY_ALGORITHM_AES);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            generator.init(256);
            SecretKey key = generator.generateKey();
            // commit writes synchronously, so the key is on disk before it is returned; NO_WRAP
            // keeps the stored string free of line breaks, matching the decode above.
            pref.edit().putString(PREF_KEY + alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        } catch (Exception e) {
            Log.e(TAG, "loadOrCreateKey: ", e);
            // The null reaches initDefaultSingleton, which then leaves the singleton unset.
            return null;
        }
    }
}
