/*
 * Turns one-time-password login errors into dialogs and reports the user's choice through the
 * ReLoginCallBack given at construction. For a missing or rejected code it shows an input dialog
 * and writes the typed code into the passed LoginData. It also writes the trust choice when the
 * login manager supports it, then asks for a new login. For an enforced code it only shows a
 * message and cancels. The Boolean result tells the caller whether a dialog took over the error.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.handler

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import com.zalvono.sylibx.switchaccount.login.WebApiLoginManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException

class OTPHandler(private val mCallBack: ReLoginCallBack) {
    fun handleOTPError(
            context: Context,
            webApiException: WebApiException,
            webApiLoginManager: WebApiLoginManager,
            loginData: LoginData): Boolean {
        // Dialogs need an Activity context, so for any other Context the error is left to the
        // caller by returning false.
        if (context !is Activity) {
            return false
        }

        val errorCode = webApiException.webApiErrorCode
        if (errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE || errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_INVALID) {
            // Both codes share one dialog and differ only in title: REQUIRE gets the required
            // text, INVALID the incorrect text.
            val otpError: Int = if (errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE) {
                R.string.error__login__otp_required
            } else {
                R.string.error__login__otp_incorrect
            }

            val view = View.inflate(context, R.layout.dialog_enter_otp_sa, null)
            val otpView = view.findViewById<EditText>(R.id.otp)
            val trustLayout = view.findViewById<LinearLayout>(R.id.trust_layout)
            val trustDeviceView = view.findViewById<CheckBox>(R.id.trust_device)
            // This one flag both hides the checkbox row and later decides whether the checkbox
            // value is copied into loginData.
            val canSupportTrustDevice = webApiLoginManager.canSupportTrustDevice()

            if (canSupportTrustDevice) {
                trustLayout.visibility = View.VISIBLE
            } else {
                trustLayout.visibility = View.GONE
            }

            // OK stores whatever was typed, even an empty string, as the OTP code and then retries
            // the login. Cancel, or the dialog's cancel by back, ends the attempt.
            AlertDialog.Builder(context).setTitle(otpError).setView(view).setPositiveButton(R.string.str_ok) { dialog, which ->
                val otp = otpView.text.toString()
                val isTrustDevice = trustDeviceView.isChecked
                loginData.otpCode = otp
                // When trust is unsupported, isTrustDevice keeps whatever value loginData already
                // had.
                if (canSupportTrustDevice) {
                    loginData.isTrustDevice = isTrustDevice
                }

                mCallBack.onReLogin()
            }.setNegativeButton(R.string.str_cancel) { dialog, which -> mCallBack.onCancel() }
                    .setOnCancelListener { mCallBack.onCancel() }.show()

            // True means the dialog now owns the outcome, so the caller should wait for onReLogin
            // or onCancel instead of handling the error itself.
            return true
        } else if (errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_ENFORCED0) {
            // The enforced case offers no way to enter a code, so both OK and back end the attempt
            // through onCancel.
            AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error__login__otp_enforced__action)
                    .setPositiveButton(R.string.str_ok) { dialog: DialogInterface?, which: Int -> mCallBack.onCancel() }
                    .setOnCancelListener { mCallBack.onCancel() }
                    .show()
            return true
        }

        // Any other error code is reported as not handled.
        return false
    }
}
