package com.zalvono.sylibx.pushutil.common

import android.util.Log

/**
 * Debug log of the push services' callbacks.
 */
object PushDebugLogger {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
