/*
 * Turns login failures into user-facing text, adding a missing-package case on top of
 * BaseLoginExceptionInterpreter. The constructor is private, so instances come only from the two
 * companion factories, which differ only in the isRelogin flag passed to the base class.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.exception.NoMailPlusException
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.BaseLoginExceptionInterpreter

class MailPlusLoginExceptionInterpreter private constructor(
    context: Context,
    isRelogin: Boolean
) : BaseLoginExceptionInterpreter(context, isRelogin) {

    override fun interpreteException(exception: Exception): String {
        when (exception) {
            is NoMailPlusException -> {
                // Assumes the base-class context is non-null; the !! throws NullPointerException
                // otherwise.
                return context!!.getString(R.string.error_package_not_found)
            }
            else -> {
                return super.interpreteException(exception)
            }
        }
    }

    companion object {

        /**
         * Callable from Java as a static method; builds an instance with isRelogin false, for a
         * first login.
         */
        @JvmStatic
        fun generateInstanceForLogin(context: Context): MailPlusLoginExceptionInterpreter {
            return MailPlusLoginExceptionInterpreter(context, /* isRelogin */false)
        }

        /**
         * Callable from Java as a static method; builds an instance with isRelogin true, for
         * logging in again.
         */
        @JvmStatic
        fun generateInstanceForReLogin(context: Context): MailPlusLoginExceptionInterpreter {
            return MailPlusLoginExceptionInterpreter(context, /* isRelogin */true)
        }
    }
}
