/*
 * Wraps libsodium JNI calls for three jobs: secretbox encryption of a private key under a key
 * hashed from a serial number, crypto_kx key exchange giving a client receive key, and secretbox
 * decryption of server payloads under that key. Binary values cross this API as NO_WRAP Base64
 * strings. Every checked sodium return code goes through isValid, which throws SodiumException on
 * nonzero.
 */
package com.zalvono.dsmail.util;

import android.util.Base64;

import com.zalvono.sylibx.pushutil.pair.data.KeyPair;
import com.zalvono.dsmail.model.data.exception.SodiumException;

import java.nio.charset.StandardCharsets;

import org.libsodium.jni.Sodium;
import org.libsodium.jni.crypto.Hash;
import org.libsodium.jni.crypto.Random;
import org.libsodium.jni.crypto.Util;

public class SodiumUtil {
    private static final String LOG_TAG = SodiumUtil.class.getSimpleName();
    /**
     * libsodium's crypto_kx_PUBLICKEYBYTES, crypto_kx_SECRETKEYBYTES and crypto_kx_SESSIONKEYBYTES;
     * the JNI binding has the crypto_kx functions but no accessors for these sizes.
     */
    private static final int CRYPTO_KX_PUBLICKEYBYTES = 32;
    private static final int CRYPTO_KX_SECRETKEYBYTES = 32;
    private static final int CRYPTO_KX_SESSIONKEYBYTES = 32;

    public static String encryptPrivateKey(String input, String serialNumber) {
        // String.getBytes uses the platform default charset.
        return encryptPrivateKey(input.getBytes(), serialNumber);
    }

    /**
     * Output is Base64 of the nonce followed by the ciphertext, which is the plaintext plus the
     * MAC; for a 32-byte key with libsodium's 24-byte nonce and 16-byte MAC that is 72 bytes
     * before encoding. decryptPrivateKey splits at the nonce length.
     */
    public static String encryptPrivateKey(byte[] pk, String serialNumber) {
        byte[] nonce = new Random().randomBytes(Sodium.crypto_secretbox_noncebytes());
        byte[] encrypted = new byte[pk.length + Sodium.crypto_secretbox_macbytes()];
        new Hash();
        byte[] hashedSerial = genericHash(serialNumber);

        isValid(
                Sodium.crypto_secretbox_easy(encrypted, pk, pk.length, nonce, hashedSerial),
                "encrypt() failed");
        return Base64.encodeToString(Util.merge(nonce, encrypted), Base64.NO_WRAP);
    }

    /**
     * Reverses encryptPrivateKey; a different serial number or altered input makes open_easy
     * return nonzero, which isValid turns into a SodiumException.
     */
    public static byte[] decryptPrivateKey(String input, String serialNumber) {
        byte[] combined = Base64.decode(input, Base64.NO_WRAP);
        byte[] nonce = Util.slice(combined, 0, Sodium.crypto_secretbox_noncebytes());
        byte[] encrypted = Util.slice(combined, Sodium.crypto_secretbox_noncebytes(), combined.length);
        byte[] decrypted = new byte[encrypted.length - Sodium.crypto_secretbox_macbytes()];
        byte[] hashedSerial = genericHash(serialNumber);

        isValid(
                Sodium.crypto_secretbox_open_easy(
                        decrypted,
                        encrypted,
                        encrypted.length,
                        nonce,
                        hashedSerial),
                "decrypt() failed");
        return decrypted;
    }

    /**
     * Unkeyed generic hash (key length 0); its crypto_generichash_bytes output, 32 by default,
     * matches the secretbox key size.
     */
    private static byte[] genericHash(String input) {
        byte[] inputBytes = input.getBytes();
        final byte[] hashed = new byte[Sodium.crypto_generichash_bytes()];
        final byte[] key = new byte[0];

        Sodium.crypto_generichash(hashed, hashed.length, inputBytes, inputBytes.length, key, 0);

        return hashed;
    }

    /**
     * crypto_kx_keypair fills both buffers with a fresh random key pair.
     */
    public static KeyPair generateKeyPair() {
        byte[] publicKey = new byte[CRYPTO_KX_PUBLICKEYBYTES];
        byte[] secretKey = new byte[CRYPTO_KX_SECRETKEYBYTES];

        Sodium.crypto_kx_keypair(
                publicKey,
                secretKey);

        return new KeyPair(publicKey, secretKey);
    }

    /**
     * Takes the client pair from generateKeyPair and the server's Base64 public key; only rx, the
     * key for data coming from the server, is kept, and its Base64 form is the rxString the
     * decrypt methods expect.
     */
    public static String computeClientReceiveKey(byte[] clientPublicKey, byte[] clientSecretKey, String serverPublicKeyStr) {
        byte[] serverPublicKey = Base64.decode(serverPublicKeyStr, Base64.NO_WRAP);

        byte[] rx = new byte[CRYPTO_KX_SESSIONKEYBYTES];
        byte[] tx = new byte[CRYPTO_KX_SESSIONKEYBYTES];
        isValid(
                Sodium.crypto_kx_client_session_keys(rx, tx, clientPublicKey, clientSecretKey, serverPublicKey),
                "computeClientReceiveKey() failed"
        );
        return Base64.encodeToString(rx, Base64.NO_WRAP);
    }

    /**
     * Only "crypto_secretbox_easy" is handled; any other algo logs an error and returns null. The
     * decrypted bytes are returned Base64 encoded.
     */
    public static String decryptSasShareKey(String algo, String ciphertext, String nonce, String rxString) {
        String shareKey;
        if ("crypto_secretbox_easy".equals(algo)) {
            byte[] decrypted = decryptSecretBoxEasy(ciphertext, nonce, rxString);
            shareKey = Base64.encodeToString(decrypted, Base64.NO_WRAP);
        } else {
            shareKey = null;
            LogUtil.e(LOG_TAG, "decryptSasShareKey result is null");
        }
        return shareKey;
    }

    /**
     * Returns the decrypted bytes as UTF-8 text, or null without logging for any algo other than
     * "crypto_secretbox_easy".
     */
    public static String decryptNotification(String algo, String ciphertext, String nonce, String rxString) {
        String result = null;
        if ("crypto_secretbox_easy".equals(algo)) {
            byte[] decrypted = decryptSecretBoxEasy(ciphertext, nonce, rxString);
            result = new String(decrypted, StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * All three arguments are NO_WRAP Base64. rxString takes the form returned by
     * computeClientReceiveKey.
     */
    private static byte[] decryptSecretBoxEasy(String ciphertext, String nonce, String rxString) {
        byte[] rx = Base64.decode(rxString, Base64.NO_WRAP);
        byte[] plainCiphertext = Base64.decode(ciphertext, Base64.NO_WRAP);
        byte[] nonceByte = Base64.decode(nonce, Base64.NO_WRAP);
        // The plaintext is the ciphertext minus the MAC, for example 116 bytes decrypt to 100.
        byte[] decrypted = new byte[plainCiphertext.length - Sodium.crypto_secretbox_macbytes()];

        isValid(
                Sodium.crypto_secretbox_open_easy(decrypted, plainCiphertext, plainCiphertext.length, nonceByte, rx),
                "decryptNotification() failed"
        );
        return decrypted;
    }

    /**
     * Never returns false: it returns true for 0 and throws for any other code.
     */
    public static boolean isValid(int err, String msg) {
        if (err != 0) {
            throw new SodiumException(msg);
        } else {
            return true;
        }
    }
}
