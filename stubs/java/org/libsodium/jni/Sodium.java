/*
 * Stand-in for libsodium-jni (org.libsodium.jni.Sodium), whose AAR carries only Android native
 * libraries. Only the members the app calls, doing the real libsodium work in Java: crypto_kx
 * (X25519 of the JDK, BLAKE2b here), crypto_generichash (BLAKE2b) and crypto_secretbox_easy
 * (XSalsa20 of Bouncy Castle, Poly1305 here). Results as libsodium's: 0 on success, -1 on failure.
 */
package org.libsodium.jni;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.KeyAgreement;

import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class Sodium {
    private static final int KEY_BYTES = 32;
    private static final int MAC_BYTES = 16;

    public static int crypto_secretbox_noncebytes() {
        return 24;
    }

    public static int crypto_secretbox_macbytes() {
        return MAC_BYTES;
    }

    public static int crypto_generichash_bytes() {
        return 32;
    }

    /** c = MAC (16 bytes) || XSalsa20 ciphertext of m[0..mlen). */
    public static int crypto_secretbox_easy(byte[] c, byte[] m, int mlen, byte[] n, byte[] k) {
        byte[] stream = xsalsa20(k, n, new byte[KEY_BYTES + mlen], m, mlen);
        System.arraycopy(stream, KEY_BYTES, c, MAC_BYTES, mlen);
        System.arraycopy(poly1305(Arrays.copyOfRange(stream, KEY_BYTES, KEY_BYTES + mlen), stream), 0, c, 0, MAC_BYTES);
        return 0;
    }

    /** Checks the MAC of c[0..clen) and writes the clen - 16 plain bytes to m; -1 if it does not match. */
    public static int crypto_secretbox_open_easy(byte[] m, byte[] c, int clen, byte[] n, byte[] k) {
        if (clen < MAC_BYTES) {
            return -1;
        }
        byte[] cipher = Arrays.copyOfRange(c, MAC_BYTES, clen);
        byte[] stream = xsalsa20(k, n, new byte[KEY_BYTES + cipher.length], cipher, cipher.length);
        if (!MessageDigest.isEqual(poly1305(cipher, stream), Arrays.copyOf(c, MAC_BYTES))) {
            return -1;
        }
        System.arraycopy(stream, KEY_BYTES, m, 0, cipher.length);
        return 0;
    }

    /** The XSalsa20 key stream XORed with 32 zero bytes followed by in[0..len): the Poly1305 key, then the output. */
    private static byte[] xsalsa20(byte[] key, byte[] nonce, byte[] out, byte[] in, int len) {
        System.arraycopy(in, 0, out, KEY_BYTES, len);
        XSalsa20Engine engine = new XSalsa20Engine();
        engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        engine.processBytes(out, 0, out.length, out, 0);
        return out;
    }

    private static final BigInteger P1305 = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));

    private static BigInteger littleEndian(byte[] b, int off, int len) {
        byte[] be = new byte[len];
        for (int i = 0; i < len; i++) {
            be[i] = b[off + len - 1 - i];
        }
        return new BigInteger(1, be);
    }

    /** Poly1305 of message with the one-time key key[0..32). */
    private static byte[] poly1305(byte[] message, byte[] key) {
        BigInteger r = littleEndian(key, 0, 16).and(new BigInteger("0ffffffc0ffffffc0ffffffc0fffffff", 16));
        BigInteger acc = BigInteger.ZERO;
        for (int off = 0; off < message.length; off += 16) {
            int len = Math.min(16, message.length - off);
            byte[] chunk = Arrays.copyOfRange(message, off, off + len + 1);
            chunk[len] = 1;
            acc = acc.add(littleEndian(chunk, 0, len + 1)).multiply(r).mod(P1305);
        }
        acc = acc.add(littleEndian(key, 16, 16));
        byte[] tag = new byte[MAC_BYTES];
        for (int i = 0; i < MAC_BYTES; i++) {
            tag[i] = acc.shiftRight(8 * i).byteValue();
        }
        return tag;
    }

    /** BLAKE2b of in[0..inlen) with a key of keylen bytes (0: none), outlen bytes written to out. */
    public static int crypto_generichash(byte[] out, int outlen, byte[] in, int inlen, byte[] key, int keylen) {
        // There is no check on outlen or keylen: an outlen above 64 throws
        // ArrayIndexOutOfBoundsException in blake2b, whereas libsodium returns -1 for an outlen or
        // a key longer than 64 bytes.
        System.arraycopy(blake2b(outlen, Arrays.copyOf(in, inlen), Arrays.copyOf(key, keylen)), 0, out, 0, outlen);
        return 0;
    }

    /** A random X25519 secret key and its public key. */
    public static int crypto_kx_keypair(byte[] pk, byte[] sk) {
        try {
            java.security.KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            System.arraycopy(((XECPrivateKey) pair.getPrivate()).getScalar().get(), 0, sk, 0, KEY_BYTES);
            byte[] u = ((XECPublicKey) pair.getPublic()).getU().toByteArray();
            for (int i = 0; i < KEY_BYTES; i++) {
                pk[i] = i < u.length ? u[u.length - 1 - i] : 0;
            }
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /** rx || tx = BLAKE2b-512(X25519(client_sk, server_pk) || client_pk || server_pk). */
    public static int crypto_kx_client_session_keys(byte[] rx, byte[] tx, byte[] clientPk, byte[] clientSk, byte[] serverPk) {
        try {
            byte[] u = new byte[KEY_BYTES];
            for (int i = 0; i < KEY_BYTES; i++) {
                u[i] = serverPk[KEY_BYTES - 1 - i];
            }
            u[0] &= 0x7f;
            KeyFactory factory = KeyFactory.getInstance("X25519");
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, clientSk)));
            agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u))), true);
            byte[] q = agreement.generateSecret();
            byte[] h = blake2b(64, merge(q, merge(clientPk, serverPk)), new byte[0]);
            System.arraycopy(h, 0, rx, 0, KEY_BYTES);
            System.arraycopy(h, KEY_BYTES, tx, 0, KEY_BYTES);
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    private static byte[] merge(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static final long[] IV = {
            0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL, 0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L,
            0x510e527fade682d1L, 0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L};
    private static final byte[][] SIGMA = {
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

    /** BLAKE2b (RFC 7693) with an outlen-byte digest and an optional key of up to 64 bytes. */
    private static byte[] blake2b(int outlen, byte[] data, byte[] key) {
        long[] h = IV.clone();
        h[0] ^= 0x01010000L ^ ((long) key.length << 8) ^ outlen;
        if (key.length > 0) {
            byte[] block = Arrays.copyOf(key, 128);
            data = merge(block, data);
        }
        int blocks = Math.max(1, (data.length + 127) / 128);
        for (int b = 0; b < blocks; b++) {
            byte[] block = Arrays.copyOf(Arrays.copyOfRange(data, Math.min(b * 128, data.length), Math.min(b * 128 + 128, data.length)), 128);
            boolean last = b == blocks - 1;
            compress(h, block, last ? data.length : (long) (b + 1) * 128, last);
        }
        byte[] out = new byte[outlen];
        for (int i = 0; i < outlen; i++) {
            out[i] = (byte) (h[i / 8] >>> (8 * (i % 8)));
        }
        return out;
    }

    private static void compress(long[] h, byte[] block, long counter, boolean last) {
        long[] m = new long[16];
        for (int i = 0; i < 128; i++) {
            m[i / 8] |= (block[i] & 0xffL) << (8 * (i % 8));
        }
        long[] v = Arrays.copyOf(h, 16);
        System.arraycopy(IV, 0, v, 8, 8);
        v[12] ^= counter;
        if (last) {
            v[14] = ~v[14];
        }
        for (int r = 0; r < 12; r++) {
            byte[] s = SIGMA[r % 10];
            int[][] lanes = {{0, 4, 8, 12}, {1, 5, 9, 13}, {2, 6, 10, 14}, {3, 7, 11, 15},
                    {0, 5, 10, 15}, {1, 6, 11, 12}, {2, 7, 8, 13}, {3, 4, 9, 14}};
            for (int i = 0; i < 8; i++) {
                int a = lanes[i][0], b = lanes[i][1], c = lanes[i][2], d = lanes[i][3];
                v[a] += v[b] + m[s[2 * i]];
                v[d] = Long.rotateRight(v[d] ^ v[a], 32);
                v[c] += v[d];
                v[b] = Long.rotateRight(v[b] ^ v[c], 24);
                v[a] += v[b] + m[s[2 * i + 1]];
                v[d] = Long.rotateRight(v[d] ^ v[a], 16);
                v[c] += v[d];
                v[b] = Long.rotateRight(v[b] ^ v[c], 63);
            }
        }
        for (int i = 0; i < 8; i++) {
            h[i] ^= v[i] ^ v[i + 8];
        }
    }
}
