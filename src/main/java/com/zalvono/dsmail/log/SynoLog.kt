package com.zalvono.dsmail.log

import android.util.Log

/**
 * Tagged logcat output for the app's debug, info and error lines.
 */
object SynoLog {

    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag, message.orEmpty())
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        Log.i(tag, message.orEmpty())
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        Log.e(tag, message.orEmpty())
    }
}
