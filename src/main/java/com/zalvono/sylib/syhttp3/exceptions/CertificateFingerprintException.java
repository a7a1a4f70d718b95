/*
 * An IOException that carries the host name and both the pinned and the newly received certificate
 * fingerprint, so a caller can show both values to the user.
 */
package com.zalvono.sylib.syhttp3.exceptions;

import java.io.IOException;

/**
 * The server's certificate fingerprint differs from the one pinned for its host.
 */
public class CertificateFingerprintException extends IOException {
    private final String mHostname;
    private final String mExpectedFingerprint;
    private final String mReceivedFingerprint;

    public CertificateFingerprintException(String hostname, String expectedFingerprint, String receivedFingerprint) {
        // The message names only the host; the two fingerprints are available only through the
        // getters.
        super("Certificate fingerprint of " + hostname + " changed");
        mHostname = hostname;
        mExpectedFingerprint = expectedFingerprint;
        mReceivedFingerprint = receivedFingerprint;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getExpectedFingerprint() {
        return mExpectedFingerprint;
    }

    public String getReceivedFingerprint() {
        return mReceivedFingerprint;
    }
}
