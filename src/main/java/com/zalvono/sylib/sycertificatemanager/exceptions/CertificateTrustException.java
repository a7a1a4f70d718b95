package com.zalvono.sylib.sycertificatemanager.exceptions;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The server's certificate is neither valid for the host nor trusted by the user. Carries what the
 * user needs to decide whether to trust it. A peer not verified, as the login screens and the
 * login's API query take certificate failures (they ask the user to trust the certificate).
 */
public abstract class CertificateTrustException extends SSLPeerUnverifiedException {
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
