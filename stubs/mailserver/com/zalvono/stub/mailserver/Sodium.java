/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.KeyAgreement;

/**
 * The server side of the libsodium calls the app makes for push key exchange, in plain Java:
 * crypto_kx (X25519 from the JDK, BLAKE2b-512 here) and crypto_secretbox_easy (XSalsa20-Poly1305).
 */
final class Sodium {
    static final int KEY_BYTES = 32;
    static final int NONCE_BYTES = 24;
    static final int MAC_BYTES = 16;

    private Sodium() {
    }

    // ------------------------------------------------------------------------------- crypto_kx

    /** An X25519 key pair of the JDK. */
    static KeyPair newKxKeyPair() {
        try {
            return KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 32 raw bytes (little-endian u) of an X25519 public key. */
    static byte[] rawPublicKey(PublicKey key) {
        BigInteger u = ((XECPublicKey) key).getU();
        byte[] be = u.toByteArray();
        byte[] le = new byte[KEY_BYTES];
        for (int i = 0; i < KEY_BYTES && i < be.length; i++) {
            le[i] = be[be.length - 1 - i];
        }
        return le;
    }

    /**
     * crypto_kx_server_session_keys: returns {rx, tx}; the client's rx is the server's tx.
     * h = BLAKE2b-512(X25519(server_sk, client_pk) || client_pk || server_pk); tx = h[0..32], rx = h[32..64].
     */
    static byte[][] serverSessionKeys(KeyPair server, byte[] clientPublicKey) throws GeneralSecurityException {
        if (clientPublicKey.length != KEY_BYTES) {
            throw new GeneralSecurityException("public key must be 32 bytes");
        }
        byte[] be = new byte[KEY_BYTES];
        for (int i = 0; i < KEY_BYTES; i++) {
            be[i] = clientPublicKey[KEY_BYTES - 1 - i];
        }
        be[0] &= 0x7f; // RFC 7748: the top bit of u is ignored
        PublicKey client = KeyFactory.getInstance("X25519")
                .generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(server.getPrivate());
        agreement.doPhase(client, true);
        byte[] q = agreement.generateSecret();
        byte[] serverPublicKey = rawPublicKey(server.getPublic());
        byte[] input = new byte[q.length + 2 * KEY_BYTES];
        System.arraycopy(q, 0, input, 0, q.length);
        System.arraycopy(clientPublicKey, 0, input, q.length, KEY_BYTES);
        System.arraycopy(serverPublicKey, 0, input, q.length + KEY_BYTES, KEY_BYTES);
        byte[] h = blake2b512(input);
        return new byte[][]{Arrays.copyOfRange(h, 32, 64), Arrays.copyOfRange(h, 0, 32)};
    }

    // ------------------------------------------------------------------------------- BLAKE2b

    private static final long[] IV = {
            0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL, 0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L,
            0x510e527fade682d1L, 0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L};
    private static final int[][] SIGMA = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            {14, 10, 4, 8, 9, 15, 13, 6, 1, 12, 0, 2, 11, 7, 5, 3},
            {11, 8, 12, 0, 5, 2, 15, 13, 10, 14, 3, 6, 7, 1, 9, 4},
            {7, 9, 3, 1, 13, 12, 11, 14, 2, 6, 5, 10, 4, 0, 15, 8},
            {9, 0, 5, 7, 2, 4, 10, 15, 14, 1, 11, 12, 6, 8, 3, 13},
            {2, 12, 6, 10, 0, 11, 8, 3, 4, 13, 7, 5, 15, 14, 1, 9},
            {12, 5, 1, 15, 14, 13, 4, 10, 0, 7, 6, 3, 9, 2, 8, 11},
            {13, 11, 7, 14, 12, 1, 3, 9, 5, 0, 15, 4, 8, 6, 2, 10},
            {6, 15, 14, 9, 11, 3, 0, 8, 12, 2, 13, 7, 1, 4, 10, 5},
            {10, 2, 8, 4, 7, 6, 1, 5, 15, 11, 9, 14, 3, 12, 13, 0}};

    /** Unkeyed BLAKE2b with a 64-byte digest (crypto_generichash with outlen 64). */
    static byte[] blake2b512(byte[] data) {
        long[] h = IV.clone();
        h[0] ^= 0x01010000L ^ 64; // digest length 64, no key, fanout 1, depth 1
        int blocks = Math.max(1, (data.length + 127) / 128);
        for (int b = 0; b < blocks; b++) {
            byte[] block = new byte[128];
            int start = b * 128;
            int len = Math.min(128, data.length - start);
            if (len > 0) {
                System.arraycopy(data, start, block, 0, len);
            }
            boolean last = b == blocks - 1;
            compress(h, block, last ? data.length : (long) (b + 1) * 128, last);
        }
        byte[] out = new byte[64];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                out[i * 8 + j] = (byte) (h[i] >>> (8 * j));
            }
        }
        return out;
    }

    private static void compress(long[] h, byte[] block, long counter, boolean last) {
        long[] m = new long[16];
        for (int i = 0; i < 16; i++) {
            long w = 0;
            for (int j = 7; j >= 0; j--) {
                w = (w << 8) | (block[i * 8 + j] & 0xffL);
            }
            m[i] = w;
        }
        long[] v = new long[16];
        System.arraycopy(h, 0, v, 0, 8);
        System.arraycopy(IV, 0, v, 8, 8);
        v[12] ^= counter;
        if (last) {
            v[14] = ~v[14];
        }
        for (int r = 0; r < 12; r++) {
            int[] s = SIGMA[r % 10];
            mix(v, 0, 4, 8, 12, m[s[0]], m[s[1]]);
            mix(v, 1, 5, 9, 13, m[s[2]], m[s[3]]);
            mix(v, 2, 6, 10, 14, m[s[4]], m[s[5]]);
            mix(v, 3, 7, 11, 15, m[s[6]], m[s[7]]);
            mix(v, 0, 5, 10, 15, m[s[8]], m[s[9]]);
            mix(v, 1, 6, 11, 12, m[s[10]], m[s[11]]);
            mix(v, 2, 7, 8, 13, m[s[12]], m[s[13]]);
            mix(v, 3, 4, 9, 14, m[s[14]], m[s[15]]);
        }
        for (int i = 0; i < 8; i++) {
            h[i] ^= v[i] ^ v[i + 8];
        }
    }

    private static void mix(long[] v, int a, int b, int c, int d, long x, long y) {
        v[a] = v[a] + v[b] + x;
        v[d] = Long.rotateRight(v[d] ^ v[a], 32);
        v[c] = v[c] + v[d];
        v[b] = Long.rotateRight(v[b] ^ v[c], 24);
        v[a] = v[a] + v[b] + y;
        v[d] = Long.rotateRight(v[d] ^ v[a], 16);
        v[c] = v[c] + v[d];
        v[b] = Long.rotateRight(v[b] ^ v[c], 63);
    }

    // ------------------------------------------------------------------ crypto_secretbox_easy

    /** crypto_secretbox_easy: MAC (16 bytes) followed by the XSalsa20 ciphertext. */
    static byte[] secretboxEasy(byte[] message, byte[] nonce, byte[] key) {
        // Nonce and key lengths go unchecked here, unlike libsodium, which always reads a 24-byte
        // nonce and a 32-byte key. copyOfRange fills a nonce of 16 to 23 bytes with zeros and
        // ignores bytes past 24, while a nonce shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException. Key bytes past 32 are ignored, and a shorter key throws
        // from le32.
        byte[] subKey = hsalsa20(key, Arrays.copyOfRange(nonce, 0, 16));
        byte[] stream = salsa20Stream(subKey, Arrays.copyOfRange(nonce, 16, 24), 32 + message.length);
        byte[] cipher = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            cipher[i] = (byte) (message[i] ^ stream[32 + i]);
        }
        byte[] mac = poly1305(cipher, Arrays.copyOfRange(stream, 0, 32));
        byte[] out = new byte[MAC_BYTES + cipher.length];
        System.arraycopy(mac, 0, out, 0, MAC_BYTES);
        System.arraycopy(cipher, 0, out, MAC_BYTES, cipher.length);
        return out;
    }

    private static final int[] SIGMA_WORDS = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    /** Salsa20 input state from a 32-byte key and 16 bytes of nonce/counter. */
    private static int[] state(byte[] key, byte[] input16) {
        int[] x = new int[16];
        x[0] = SIGMA_WORDS[0];
        x[5] = SIGMA_WORDS[1];
        x[10] = SIGMA_WORDS[2];
        x[15] = SIGMA_WORDS[3];
        for (int i = 0; i < 4; i++) {
            x[1 + i] = le32(key, 4 * i);
            x[11 + i] = le32(key, 16 + 4 * i);
            x[6 + i] = le32(input16, 4 * i);
        }
        return x;
    }

    private static void rounds(int[] x) {
        for (int i = 0; i < 10; i++) {
            x[4] ^= Integer.rotateLeft(x[0] + x[12], 7);
            x[8] ^= Integer.rotateLeft(x[4] + x[0], 9);
            x[12] ^= Integer.rotateLeft(x[8] + x[4], 13);
            x[0] ^= Integer.rotateLeft(x[12] + x[8], 18);
            x[9] ^= Integer.rotateLeft(x[5] + x[1], 7);
            x[13] ^= Integer.rotateLeft(x[9] + x[5], 9);
            x[1] ^= Integer.rotateLeft(x[13] + x[9], 13);
            x[5] ^= Integer.rotateLeft(x[1] + x[13], 18);
            x[14] ^= Integer.rotateLeft(x[10] + x[6], 7);
            x[2] ^= Integer.rotateLeft(x[14] + x[10], 9);
            x[6] ^= Integer.rotateLeft(x[2] + x[14], 13);
            x[10] ^= Integer.rotateLeft(x[6] + x[2], 18);
            x[3] ^= Integer.rotateLeft(x[15] + x[11], 7);
            x[7] ^= Integer.rotateLeft(x[3] + x[15], 9);
            x[11] ^= Integer.rotateLeft(x[7] + x[3], 13);
            x[15] ^= Integer.rotateLeft(x[11] + x[7], 18);
            x[1] ^= Integer.rotateLeft(x[0] + x[3], 7);
            x[2] ^= Integer.rotateLeft(x[1] + x[0], 9);
            x[3] ^= Integer.rotateLeft(x[2] + x[1], 13);
            x[0] ^= Integer.rotateLeft(x[3] + x[2], 18);
            x[6] ^= Integer.rotateLeft(x[5] + x[4], 7);
            x[7] ^= Integer.rotateLeft(x[6] + x[5], 9);
            x[4] ^= Integer.rotateLeft(x[7] + x[6], 13);
            x[5] ^= Integer.rotateLeft(x[4] + x[7], 18);
            x[11] ^= Integer.rotateLeft(x[10] + x[9], 7);
            x[8] ^= Integer.rotateLeft(x[11] + x[10], 9);
            x[9] ^= Integer.rotateLeft(x[8] + x[11], 13);
            x[10] ^= Integer.rotateLeft(x[9] + x[8], 18);
            x[12] ^= Integer.rotateLeft(x[15] + x[14], 7);
            x[13] ^= Integer.rotateLeft(x[12] + x[15], 9);
            x[14] ^= Integer.rotateLeft(x[13] + x[12], 13);
            x[15] ^= Integer.rotateLeft(x[14] + x[13], 18);
        }
    }

    private static byte[] hsalsa20(byte[] key, byte[] nonce16) {
        int[] x = state(key, nonce16);
        rounds(x);
        byte[] out = new byte[32];
        int[] pick = {0, 5, 10, 15, 6, 7, 8, 9};
        for (int i = 0; i < 8; i++) {
            put32(out, 4 * i, x[pick[i]]);
        }
        return out;
    }

    private static byte[] salsa20Stream(byte[] key, byte[] nonce8, int length) {
        byte[] out = new byte[length];
        byte[] input = new byte[16];
        System.arraycopy(nonce8, 0, input, 0, 8);
        long counter = 0;
        for (int off = 0; off < length; off += 64, counter++) {
            for (int i = 0; i < 8; i++) {
                input[8 + i] = (byte) (counter >>> (8 * i));
            }
            int[] start = state(key, input);
            int[] x = start.clone();
            rounds(x);
            byte[] block = new byte[64];
            for (int i = 0; i < 16; i++) {
                put32(block, 4 * i, x[i] + start[i]);
            }
            System.arraycopy(block, 0, out, off, Math.min(64, length - off));
        }
        return out;
    }

    private static final BigInteger P1305 = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));

    private static BigInteger leNumber(byte[] b, int off, int len) {
        byte[] be = new byte[len];
        for (int i = 0; i < len; i++) {
            be[i] = b[off + len - 1 - i];
        }
        return new BigInteger(1, be);
    }

    static byte[] poly1305(byte[] message, byte[] key) {
        byte[] rBytes = Arrays.copyOfRange(key, 0, 16);
        rBytes[3] &= 15;
        rBytes[7] &= 15;
        rBytes[11] &= 15;
        rBytes[15] &= 15;
        rBytes[4] &= (byte) 252;
        rBytes[8] &= (byte) 252;
        rBytes[12] &= (byte) 252;
        BigInteger r = leNumber(rBytes, 0, 16);
        BigInteger s = leNumber(key, 16, 16);
        BigInteger acc = BigInteger.ZERO;
        for (int off = 0; off < message.length; off += 16) {
            int len = Math.min(16, message.length - off);
            byte[] chunk = new byte[len + 1];
            System.arraycopy(message, off, chunk, 0, len);
            chunk[len] = 1;
            acc = acc.add(leNumber(chunk, 0, len + 1)).multiply(r).mod(P1305);
        }
        acc = acc.add(s);
        byte[] tag = new byte[16];
        for (int i = 0; i < 16; i++) {
            tag[i] = acc.shiftRight(8 * i).byteValue();
        }
        return tag;
    }
}
