/*
 * Maps draft-related exceptions to user-facing text. A RecipientQuotaFullException supplies its
 * own message from the context, and any other exception is handled by the parent interpreter.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context
import com.zalvono.dsmail.net.exception.RecipientQuotaFullException

class DraftExceptionInterpreter(context: Context) : MailPlusExceptionInterpreter(context) {

    override fun interpreteException(exception: Exception): String {
        return if (exception is RecipientQuotaFullException) {
            exception.getErrorMessage(context)
        } else {
            super.interpreteException(exception)
        }
    }
}
