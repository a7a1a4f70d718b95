package com.zalvono.dsmail.util

import android.util.Log

/**
 * The app's error and trace logging. Lines go to logcat under the caller's tag and, through
 * CrashlyticsUtil, to crash reporting (which does nothing outside the main process or while the
 * user has not agreed to share analytics).
 */
object LogUtil {

    private const val LOG_TAG = "LogUtil"

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message.orEmpty(), throwable)
        CrashlyticsUtil.logException(tag.orEmpty(), message.orEmpty(), throwable)
    }

    /**
     * Trace lines of the app's own flow (component set-up, toolbar lookups, action modes); crash
     * reports carry them as breadcrumbs.
     */
    @JvmStatic
    fun logMessage(message: String?) {
        Log.d(LOG_TAG, message.orEmpty())
        CrashlyticsUtil.logMessage(message.orEmpty())
    }

    /**
     * For failures around user content (file names, decoded bodies): the exception message may
     * hold private data, so only the exception class is logged and the report carries no
     * exception at all.
     */
    @JvmStatic
    fun logPrivacyError(tag: String?, message: String?, throwable: Throwable?) {
        val cause = throwable?.javaClass?.name
        Log.e(tag, if (cause == null) message.orEmpty() else "${message.orEmpty()} ($cause)")
        CrashlyticsUtil.logException(tag.orEmpty(), message.orEmpty(), null)
    }

    /**
     * Text for a log line telling whether the object is there, e.g. ", toolbar is null".
     */
    @JvmStatic
    fun checkNull(obj: Any?): String {
        return if (obj == null) " is null" else " is not null"
    }
}
