/*
 * A work status handler that shows a non-cancelable global progress dialog while a request runs.
 * Unless disabled in the constructor, it turns an exception into a message and shows it in a
 * global alert dialog.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler

open class GlobalLoadingRequestStatusHandler<Result> @JvmOverloads constructor(private val isErrorDialogShow: Boolean = true, progressMsgId: Int = R.string.waiting) : SimpleWorkStatusHandler<Result>(){

    /**
     * This is null when AppStateManager returns no dialog, and the safe calls then skip both show
     * and dismiss.
     */
    private var progressDialog = AppStateManager.getInstance().generateGlobalProgressDialog()
            ?.setMessage(progressMsgId)?.setCancelable(false)

    override fun onPre() {
        super.onPre()
        progressDialog?.show()
    }

    override fun onPostException(exception: Exception) {
        super.onPostException(exception)

        if (!isErrorDialogShow)
            return

        val interpreter = MailPlusExceptionInterpreter(App.getContext()!!)
        val message = interpreter.interpreteException(exception)

        AppStateManager.getInstance().showGlobalAlertDialog(R.string.error, message!!)
    }

    override fun onPostFinally() {
        super.onPostFinally()

        progressDialog?.dismiss()
        // Cleared after dismissing, so a repeated onPostFinally does nothing.
        progressDialog = null
    }
}
