package com.zalvono.sylib.sycertificatemanager.exceptions;

import java.security.cert.X509Certificate;

/**
 * The certificate is signed by a trusted authority but issued for another host, and the user has
 * not trusted it.
 */
public class CertificateHostNotMatchException extends CertificateTrustException {
    public CertificateHostNotMatchException(String hostname, String userInputAddress, X509Certificate certificate) {
        super("Certificate does not match " + hostname, hostname, userInputAddress, certificate);
    }
}
