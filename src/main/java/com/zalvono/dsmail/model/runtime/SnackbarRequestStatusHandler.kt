/*
 * After the base failure handling, turns the exception into a user message with
 * MailPlusExceptionInterpreter and hands it to AppStateManager.setAsFailed. If the context is
 * gone, only the base handling runs.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter

open class SnackbarRequestStatusHandler<Result>(context: Context) : RequestStatusHandlerWithContext<Result>(context) {

    override fun onPostException(
            exception: Exception) {
        super.onPostException(exception)
        val context = context
        if (context != null) {
            val interpreter = MailPlusExceptionInterpreter(context)
            val str = interpreter.interpreteException(exception)
            val mgr = AppStateManager.getInstance()
            mgr.setAsFailed(str)
        }
    }
}
