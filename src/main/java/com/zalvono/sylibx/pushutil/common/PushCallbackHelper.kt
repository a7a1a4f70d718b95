package com.zalvono.sylibx.pushutil.common

import android.content.Context

/**
 * Holds the app's [Callback], which receives the register token, the messages and the errors of
 * whichever push service is in use.
 */
object PushCallbackHelper {

    abstract class Callback {
        abstract fun onReceiveRegisterToken(context: Context, token: String)

        abstract fun onReceiveMessage(message: String)

        abstract fun onErrorMessage(tag: String, message: String, tr: Throwable?)
    }

    @Volatile
    internal var callback: Callback? = null
        private set

    @JvmStatic
    fun init(callback: Callback) {
        this.callback = callback
    }
}
