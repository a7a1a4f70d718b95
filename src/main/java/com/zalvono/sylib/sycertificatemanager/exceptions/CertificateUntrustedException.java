package com.zalvono.sylib.sycertificatemanager.exceptions;

import java.security.cert.X509Certificate;

/**
 * The certificate chain is not signed by a trusted authority, and the user has not trusted it.
 */
public class CertificateUntrustedException extends CertificateTrustException {
    public CertificateUntrustedException(String hostname, String userInputAddress, X509Certificate certificate) {
        super("Untrusted certificate for " + hostname, hostname, userInputAddress, certificate);
    }
}
