/*
 * A singleton that calls its base class's search and then the dialog matching the exception found;
 * @JvmStatic lets Java call handleCertificateError as a static method.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import android.app.Activity
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateTrustException
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException

object CertificateUtil : AbstractCertificateUtil() {

    /**
     * Shows the trust dialog for a certificate error (untrusted, host mismatch or changed
     * fingerprint); any other throwable is ignored.
     */
    @JvmStatic
    fun handleCertificateError(
        throwable: Throwable,
        activity: Activity,
        callBack: CallBack?,
        certificateManageActivity: Class<out AbstractCertificateManageActivity>
    ) {
        // This when has no else branch, so for other errors the callback is never called and the
        // caller must handle that path itself.
        when (val exception = findCertificateException(throwable)) {
            is CertificateTrustException -> showCertificateErrorDialog(exception, activity, callBack, certificateManageActivity)
            is CertificateFingerprintException -> showFingerprintChangedDialog(exception, activity, callBack)
        }
    }
}
