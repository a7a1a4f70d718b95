/*
 * After the base failure handling, shows the interpreted exception message as a long toast. The
 * local copy of context lets the null check hold; without a context no toast appears.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.widget.Toast
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter

open class ToastRequestStatusHandler<Result>(context: Context) : RequestStatusHandlerWithContext<Result>(context) {

    override fun onPostException(
            exception: Exception) {
        super.onPostException(exception)
        val context = context
        if (context != null) {
            val interpreter = MailPlusExceptionInterpreter(context)
            val str = interpreter.interpreteException(exception)
            val t = Toast.makeText(context, str, Toast.LENGTH_LONG)
            t.show()
        }
    }
}
