package com.zalvono.sylib.sycertificatemanager.exceptions;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * The server's certificate is neither valid for the host nor trusted by the user. Carries what the
 * user needs to decide whether to trust it.
 */
public abstract class CertificateTrustException extends IOException {
    private final String mHostname;
    private final String mUserInputAddress;
    private final X509Certificate mCertificate;

    protected CertificateTrustException(String message, String hostname, String userInputAddress, X509Certificate certificate) {
        super(message);
        mHostname = hostname;
        mUserInputAddress = userInputAddress;
        mCertificate = certificate;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getUserInputAddress() {
        return mUserInputAddress;
    }

    public X509Certificate getCertificate() {
        return mCertificate;
    }
}
