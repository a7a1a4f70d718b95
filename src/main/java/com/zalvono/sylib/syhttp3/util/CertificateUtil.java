/*
 * Keeps a process-wide, in-memory map from lower-cased host name to pinned fingerprint. It also
 * computes fingerprints from certificates in one fixed text format, so stored and received values
 * can be compared as plain strings.
 */
package com.zalvono.sylib.syhttp3.util;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Certificate fingerprints pinned per host name, as SyHttpClient checks them.
 */
public class CertificateUtil {
    private static final Map<String, String> sFingerprints = new ConcurrentHashMap<>();

    public static void putFingerprint(String hostname, String fingerprint) {
        // Lower-casing with Locale.US makes HOST and host one entry; getFingerprint(String)
        // applies the same rule when looking up.
        sFingerprints.put(hostname.toLowerCase(Locale.US), fingerprint);
    }

    public static String getFingerprint(String hostname) {
        return sFingerprints.get(hostname.toLowerCase(Locale.US));
    }

    /**
     * SHA-256 of the encoded certificate, as colon-separated upper-case hex.
     */
    public static String getFingerprint(Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two upper-case hex digits, so a 32-byte SHA-256 digest yields
                // 32 pairs and 31 colons, 95 characters in all.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Encoding or digest failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
