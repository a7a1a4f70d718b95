/*
 * Shows non-cancelable dialogs for certificate failures and reports the user's choice through
 * CallBack. A caller first passes an error to findCertificateException, then hands the exception
 * it returns to the dialog that matches its type, as CertificateUtil does. When the user trusts,
 * the certificate or new fingerprint is stored before callBack.trust() runs, so a retry made from
 * trust() already sees the new trust state. If the activity is finishing, no dialog appears and no
 * callback fires.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateTrustException
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException
import com.zalvono.sylib.syhttp3.util.CertificateUtil as FingerprintUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.R

/**
 * Asks the user about a server certificate that is not valid for its host: trusting it stores it
 * for that host, cancelling leaves it untrusted, and the neutral button opens the app's
 * certificate screen. A certificate whose fingerprint changed since it was pinned is asked about
 * the same way; trusting pins the new fingerprint.
 */
abstract class AbstractCertificateUtil {

    /**
     * Each dialog button calls exactly one of these methods. Because the dialogs cannot be
     * dismissed by cancelling, a dialog that is shown ends in one of them.
     */
    interface CallBack {
        fun trust()
        fun unTrust()
    }

    protected fun showCertificateErrorDialog(
        exception: CertificateTrustException,
        activity: Activity,
        callBack: CallBack?,
        certificateManageActivity: Class<out AbstractCertificateManageActivity>
    ) {
        // A finishing activity gets neither a dialog nor a callback, so a caller must not wait for
        // one here.
        if (activity.isFinishing) return

        val certificate = exception.certificate
        // The fingerprint is computed on the calling thread; only the dialog work moves to the UI
        // thread.
        val fingerprint = FingerprintUtil.getFingerprint(certificate)
        // Both message strings are formatted with the same two arguments, the hostname and then
        // the fingerprint.
        val messageId = if (exception is CertificateHostNotMatchException) {
            R.string.certificate_host_not_match_message
        } else {
            R.string.certificate_untrusted_message
        }

        // This lets callers on a network thread show the dialog. On the UI thread, runOnUiThread
        // runs the block at once.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(R.string.error_invalid_certificate)
                .setMessage(activity.getString(messageId, exception.hostname, fingerprint))
                .setPositiveButton(R.string.str_continue) { _, _ ->
                    CertificateStorageManager.getInstance(activity).trust(
                        CertificateItem.fromCertificate(exception.hostname, exception.userInputAddress, certificate)
                    )
                    callBack?.trust()
                }
                .setNegativeButton(R.string.str_cancel) { _, _ ->
                    callBack?.unTrust()
                }
                .setNeutralButton(R.string.certificate_manage) { _, _ ->
                    callBack?.unTrust()
                    // The manage button rejects the certificate first, then opens the screen the
                    // caller named.
                    activity.startActivity(Intent(activity, certificateManageActivity))
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Shows the changed-fingerprint dialog.
     */
    protected fun showFingerprintChangedDialog(
        exception: CertificateFingerprintException,
        activity: Activity,
        callBack: CallBack?
    ) {
        if (activity.isFinishing) return

        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(activity.getString(R.string.replace_certificate_confirm, exception.receivedFingerprint))
                .setPositiveButton(R.string.str_yes) { _, _ ->
                    FingerprintUtil.putFingerprint(exception.hostname, exception.receivedFingerprint)
                    // The new fingerprint has already been pinned for the hostname when trust()
                    // runs.
                    callBack?.trust()
                }
                .setNegativeButton(R.string.str_no) { _, _ ->
                    callBack?.unTrust()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * The certificate error (trust or fingerprint) carried by throwable or by one of its causes.
     */
    protected fun findCertificateException(throwable: Throwable?): Throwable? {
        var current = throwable
        while (current != null) {
            // The walk goes from the outermost throwable inward, so the first certificate error
            // found in the chain wins.
            if (current is CertificateTrustException || current is CertificateFingerprintException) return current
            // A throwable whose cause is itself ends the walk.
            current = if (current.cause === current) null else current.cause
        }
        // Null means the chain holds no certificate error.
        return null
    }
}
