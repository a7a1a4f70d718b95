package com.zalvono.sylibx.pushutil.common.internal

import android.content.Context
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper

/**
 * Hands what the push services report to the app's [PushCallbackHelper.Callback]. Nothing is
 * passed on before the app has set its callback.
 */
object PushCallbackUtil {

    fun onReceiveRegisterToken(context: Context, token: String) {
        PushCallbackHelper.callback?.onReceiveRegisterToken(context, token)
    }

    fun onReceiveMessage(message: String) {
        PushCallbackHelper.callback?.onReceiveMessage(message)
    }

    fun onErrorMessage(tag: String, message: String, tr: Throwable? = null) {
        PushCallbackHelper.callback?.onErrorMessage(tag, message, tr)
    }
}
