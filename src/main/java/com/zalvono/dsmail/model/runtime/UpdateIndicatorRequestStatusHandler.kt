/*
 * Drives the app-state indicator for one update request. onPre shows an updating snackbar and
 * keeps it, and a successful result dismisses that snackbar before the base handling. A failure
 * sets one of three states, checked in order: no network, certificate mismatch, or a failure with
 * an interpreted message. The failure path then logs the extracted error code and reports it
 * through FirebaseEventUtil.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException

class UpdateIndicatorRequestStatusHandler(context: Context) : RequestStatusHandlerWithContext<Unit>(context) {

    /**
     * Held from onPre until onPostResult, so success dismisses the exact snackbar this request
     * opened.
     */
    private var updatingSnackBar: Snackbar? = null

    override fun onPre() {
        super.onPre()
        updatingSnackBar = AppStateManager.getInstance().setAsUpdating()
    }

    override fun onPostResult(result: Unit?) {
        AppStateManager.getInstance().dismissSnackBar(updatingSnackBar)
        super.onPostResult(result)
    }

    override fun onPostException(exception: Exception) {
        var isNoNetwork = false
        var isCertificateDiffer = false
        // A network error takes precedence; the certificate flag is read only when the exception
        // is also a NotLoginException.
        if (exception is WebApiErrorException) {
            isNoNetwork = exception.isNetworkError
            if (exception is NotLoginException) {
                isCertificateDiffer = exception.isCertificateDiffer
            }
        }

        val mgr = AppStateManager.getInstance()
        if (isNoNetwork) {
            mgr.setAsNoNetwork()
        } else if (isCertificateDiffer) {
            mgr.setAsCertificateError()
        } else {
            // Without a context no failure message is set, but the error code is still logged and
            // reported.
            val context = context
            if (context != null) {
                val interpreter = MailPlusExceptionInterpreter(context)
                val str = interpreter.interpreteException(exception)
                mgr.setAsFailed(str)
            }
        }

        // The code may be null, and it is then logged and reported as such.
        val errorCode = getErrorCode(exception)
        LogUtil.e(LOG_TAG, "update failed with error code: $errorCode")
        FirebaseEventUtil.logUpdateFailError(errorCode)

        super.onPostException(exception)
    }


    /**
     * Recursively unwraps WorkException until it reaches a WebApiErrorException or something else.
     * For example, a WorkException wrapping a WebApiErrorException yields the inner error's code,
     * while any other exception type yields null.
     */
    private fun getErrorCode(exception: Exception): Int? {
        return when (exception) {
            is WebApiErrorException -> {
                exception.webApiError.errorCode
            }
            is WorkException -> {
                getErrorCode(exception.exception)
            }
            else -> {
                null
            }
        }
    }

    companion object {

        private val LOG_TAG = UpdateIndicatorRequestStatusHandler::class.java.simpleName
    }
}
