/*
 * encryptFromParamList needs a key loaded by setPublicKeyFromB64PKCS first, and it fails with an
 * IOException otherwise. The cipher text name, token and time bias are read at each call, so later
 * setter calls affect only later encryptions. DerReader is used only when the key does not parse
 * as X.509.
 */
package com.zalvono.sylib.syhttp3.util;

import android.util.Base64;

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Encrypts the login parameters for SYNO.API.Auth with the RSA public key that
 * SYNO.API.Encryption getinfo returns.
 * <p>
 * The parameters, plus the cipher token set to the current server time (local time plus the time
 * bias, in seconds), are form-urlencoded, encrypted with RSA/PKCS#1 v1.5 and base64-encoded. The
 * result is a single pair named after the cipher key (cipherText), whose value is sent under that
 * name.
 */
public class CgiEncryption {
    /**
     * PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11, so a 2048-bit
     * key takes at most 245 bytes of encoded parameters; longer input makes doFinal fail.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private PublicKey mPublicKey;
    private String mCipherText;
    private String mCipherToken;
    private int mTimeBias;

    /**
     * Takes the base64 of a DER RSA public key, either PKCS#1 (RSAPublicKey) or X.509
     * (SubjectPublicKeyInfo).
     */
    public void setPublicKeyFromB64PKCS(String b64PublicKey) throws IOException {
        byte[] der = Base64.decode(b64PublicKey, Base64.DEFAULT);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            try {
                // X.509 SubjectPublicKeyInfo is tried first; any exception falls through to the
                // PKCS#1 parse below.
                mPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(der));
            } catch (Exception notX509) {
                DerReader reader = new DerReader(der);
                // An RSAPublicKey is SEQUENCE { modulus INTEGER, publicExponent INTEGER }, read in
                // that order from inside the sequence.
                DerReader sequence = reader.readSequence();
                BigInteger modulus = sequence.readInteger();
                BigInteger exponent = sequence.readInteger();
                mPublicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
            }
        } catch (Exception e) {
            // DER errors in the fallback and key-generation failures end up here; the base64
            // decode runs before this try.
            throw new IOException("Invalid public key", e);
        }
    }

    public String getCipherText() {
        return mCipherText;
    }

    public void setCipherText(String cipherText) {
        mCipherText = cipherText;
    }

    public String getCipherToken() {
        return mCipherToken;
    }

    public void setCipherToken(String cipherToken) {
        mCipherToken = cipherToken;
    }

    public int getTimeBias() {
        return mTimeBias;
    }

    /**
     * Server time minus local time, in seconds.
     */
    public void setTimeBias(int timeBias) {
        mTimeBias = timeBias;
    }

    /**
     * Returns one pair: cipherText and the base64 cipher of all given parameters.
     */
    public List<BasicKeyValuePair> encryptFromParamList(List<BasicKeyValuePair> params) throws IOException {
        if (mPublicKey == null) {
            throw new IOException("No public key");
        }
        StringBuilder plain = new StringBuilder();
        for (BasicKeyValuePair param : params) {
            appendParam(plain, param.first, param.second);
        }
        if (mCipherToken != null) {
            // Example: local time 1000000000 s with bias -30 gives 999999970, since the bias is
            // server time minus local time.
            long serverTime = System.currentTimeMillis() / 1000L + mTimeBias;
            appendParam(plain, mCipherToken, String.valueOf(serverTime));
        }

        String encrypted;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            // The whole UTF-8 query string is encrypted as one RSA block.
            byte[] cipherBytes = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the base64 on one line, without the line breaks that DEFAULT would
            // insert.
            encrypted = Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException("Encryption failed", e);
        }

        List<BasicKeyValuePair> result = new ArrayList<>();
        // The pair name is whatever setCipherText stored, or null if it was never set.
        result.add(new BasicKeyValuePair(mCipherText, encrypted));
        return result;
    }

    private static void appendParam(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8"));
        sb.append('=');
        // A null value encodes as empty, giving name=; URLEncoder turns spaces into + and reserved
        // characters into %XX.
        sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * Reads the DER elements of a PKCS#1 RSAPublicKey: SEQUENCE { INTEGER, INTEGER }.
     */
    private static class DerReader {
        private final byte[] mData;
        private int mPos;
        private final int mEnd;

        DerReader(byte[] data) {
            this(data, 0, data.length);
        }

        private DerReader(byte[] data, int start, int end) {
            mData = data;
            mPos = start;
            mEnd = end;
        }

        DerReader readSequence() throws IOException {
            int length = readHeader(0x30);
            // The inner reader is bounded to the sequence contents, and the outer position skips
            // past them, so nested reads stay inside the sequence.
            DerReader inner = new DerReader(mData, mPos, mPos + length);
            mPos += length;
            return inner;
        }

        BigInteger readInteger() throws IOException {
            int length = readHeader(0x02);
            byte[] value = new byte[length];
            System.arraycopy(mData, mPos, value, 0, length);
            mPos += length;
            // DER integers are big-endian two's complement, which BigInteger(byte[]) reads
            // directly; a modulus with its high bit set carries a leading zero byte and so stays
            // positive.
            return new BigInteger(value);
        }

        private int readHeader(int expectedTag) throws IOException {
            // The tag and at least one length byte must fit before mEnd.
            if (mPos + 2 > mEnd || (mData[mPos] & 0xff) != expectedTag) {
                throw new IOException("Unexpected DER element");
            }
            mPos++;
            int length = mData[mPos++] & 0xff;
            // Long form: the low seven bits count the length bytes that follow, e.g. 0x82 0x01
            // 0x0A means two bytes and a length of 266.
            if (length > 0x80) {
                int count = length & 0x7f;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (mData[mPos++] & 0xff);
                }
            }
            // Rejects lengths that overflowed to negative or that run past this reader's end.
            if (length < 0 || mPos + length > mEnd) {
                throw new IOException("Bad DER length");
            }
            return length;
        }
    }
}
