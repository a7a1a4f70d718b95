/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The login encryption of SYNO.API.Encryption: an RSA-2048 key pair made at start. getinfo hands out
 * the public key (base64 of the X.509 SubjectPublicKeyInfo DER), the name of the form field that
 * carries the encrypted value, and the name of the token field inside it. The client encrypts its
 * login params (account, passwd, token) with the public key; {@link #decrypt} undoes that.
 */
final class Crypto {
    static final String CIPHER_KEY = "cipher_login";
    static final String CIPHER_TOKEN = "cipher_token";
    private static final String[] TRANSFORMATIONS = {
            "RSA/ECB/PKCS1Padding",
            "RSA/ECB/OAEPWithSHA-1AndMGF1Padding",
            "RSA/ECB/OAEPWithSHA-256AndMGF1Padding",
    };

    private final KeyPair keyPair;

    Crypto() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The params inside an encrypted value (urlencoded or JSON text), or null if it can't be read. */
    Map<String, String> decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        byte[] cipherBytes = decodeBase64(value.replaceAll("\\s", ""));
        if (cipherBytes == null || cipherBytes.length == 0 || cipherBytes.length % 256 != 0) {
            return null;
        }
        for (String transformation : TRANSFORMATIONS) {
            try {
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                for (int off = 0; off < cipherBytes.length; off += 256) {
                    Cipher cipher = Cipher.getInstance(transformation);
                    cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                    plain.writeBytes(cipher.doFinal(cipherBytes, off, 256));
                }
                Map<String, String> params = parsePlain(new String(plain.toByteArray(), StandardCharsets.UTF_8));
                if (params != null) {
                    return params;
                }
            } catch (GeneralSecurityException | RuntimeException e) {
                // try the next padding
            }
        }
        return null;
    }

    private static Map<String, String> parsePlain(String text) {
        JsonElement json = Params.tryParse(text);
        if (json != null && json.isJsonObject()) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return out;
        }
        Map<String, String> form = MailServer.parseUrlEncoded(text);
        return form.isEmpty() ? null : form;
    }

    private static byte[] decodeBase64(String s) {
        try {
            return Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            try {
                return Base64.getUrlDecoder().decode(s);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }
}
