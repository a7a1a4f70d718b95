/*
 * Encrypts strings to KsCipherData and back with the default key of KeyStoreHelper using AES/GCM.
 * get builds one shared instance from that key. Encryption lets the cipher pick a fresh IV and
 * stores it beside the cipher text, and decryption rebuilds the GCM parameters from that IV. Both
 * directions report failure as null instead of throwing.
 */
package com.zalvono.sylib.security;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.security.data.KsCipherData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts and decrypts strings with the key of KeyStoreHelper (AES/GCM).
 */
public class KsHelper {
    private static final String TAG = KsHelper.class.getSimpleName();

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_LENGTH_BIT = 128;

    /**
     * Null until a key was found; get retries on each call while it stays null.
     */
    private static volatile KsHelper sInstance;

    private final SecretKey mSecretKey;

    private KsHelper(SecretKey secretKey) {
        mSecretKey = secretKey;
    }

    /**
     * Null when no key can be had.
     */
    public static KsHelper get(Context context) {
        if (sInstance == null) {
            synchronized (KsHelper.class) {
                if (sInstance == null) {
                    KeyStoreHelper keyStoreHelper = KeyStoreHelper.initDefaultSingleton(context);
                    if (keyStoreHelper != null) {
                        sInstance = new KsHelper(keyStoreHelper.getSecretKey());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Null when encryption fails.
     */
    public KsCipherData encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher generates one; getIV below returns it, and it must be
            // kept for decryption.
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            // Text is encoded as UTF-8, the charset decryptAsString decodes with.
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return new KsCipherData(cipher.getIV(), cipherText);
        } catch (Exception e) {
            Log.e(TAG, "encrypt: ", e);
            return null;
        }
    }

    /**
     * Null when the data is null or cannot be decrypted.
     */
    public String decryptAsString(KsCipherData data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A tag length of 128 bits is assumed to match what encryption produced.
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, new GCMParameterSpec(TAG_LENGTH_BIT, data.getIv()));
            // A wrong key, a wrong IV or altered cipher text fails the GCM tag check here, and the
            // catch turns that into null.
            return new String(cipher.doFinal(data.getCipherText()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decryptAsString: ", e);
            return null;
        }
    }

    public String decryptAsString(KsCipherData data, String defaultValue) {
        String result = decryptAsString(data);
        // A successful decryption to an empty string is returned, not replaced by the default.
        return result != null ? result : defaultValue;
    }
}
