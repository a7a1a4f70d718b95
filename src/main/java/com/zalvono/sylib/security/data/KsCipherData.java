/*
 * Holds an IV and cipher text and converts them to and from one string of two Base64 parts joined
 * by a colon, which works because the Base64 alphabet has no colon.
 */
package com.zalvono.sylib.security.data;

import android.text.TextUtils;
import android.util.Base64;

/**
 * Data encrypted by KsHelper: the IV and the cipher text. The encoded form, as stored in
 * preferences, is "base64(iv):base64(cipher text)".
 */
public class KsCipherData {
    private static final String SEPARATOR = ":";

    private final byte[] mIv;
    private final byte[] mCipherText;

    public KsCipherData(byte[] iv, byte[] cipherText) {
        mIv = iv;
        mCipherText = cipherText;
    }

    public byte[] getIv() {
        return mIv;
    }

    public byte[] getCipherText() {
        return mCipherText;
    }

    public String getEncoded() {
        // NO_WRAP keeps line breaks out, so the string splits into exactly two parts.
        return Base64.encodeToString(mIv, Base64.NO_WRAP) + SEPARATOR
                + Base64.encodeToString(mCipherText, Base64.NO_WRAP);
    }

    /**
     * Null for an empty or malformed string.
     */
    public static KsCipherData fromEncoded(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        // split drops trailing empty parts, so "abc:" gives one part and is rejected below.
        String[] parts = encoded.split(SEPARATOR);
        if (parts.length != 2) {
            return null;
        }
        try {
            byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
            byte[] cipherText = Base64.decode(parts[1], Base64.NO_WRAP);
            // Empty halves such as ":abc" are rejected here.
            if (iv.length == 0 || cipherText.length == 0) {
                return null;
            }
            return new KsCipherData(iv, cipherText);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
