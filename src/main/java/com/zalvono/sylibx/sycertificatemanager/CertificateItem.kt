package com.zalvono.sylibx.sycertificatemanager

import android.util.Base64
import com.zalvono.sylib.syhttp3.util.CertificateUtil
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * A server certificate the user chose to trust for a host. The certificate is kept as base64 DER,
 * so items travel as JSON between apps and into preferences.
 */
data class CertificateItem(
    val host: String,
    val userInputAddress: String?,
    val encodedCertificate: String,
    val fingerprint: String
) {
    fun toX509Certificate(): X509Certificate? = try {
        val der = Base64.decode(encodedCertificate, Base64.NO_WRAP)
        CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(der)) as X509Certificate
    } catch (e: Exception) {
        null
    }

    /**
     * Same host (case-insensitive) and same certificate.
     */
    fun isSameAs(other: CertificateItem): Boolean =
        host.equals(other.host, ignoreCase = true) && fingerprint == other.fingerprint

    companion object {
        @JvmStatic
        fun fromCertificate(host: String, userInputAddress: String?, certificate: X509Certificate): CertificateItem =
            CertificateItem(
                host,
                userInputAddress,
                Base64.encodeToString(certificate.encoded, Base64.NO_WRAP),
                CertificateUtil.getFingerprint(certificate)
            )
    }
}
