/*
 * Forwards logs and exceptions to Firebase Crashlytics, but only in the app's main process;
 * elsewhere the lazily resolved instance is null and every call does nothing. A message without a
 * throwable is wrapped in a placeholder exception whose stack trace is trimmed, so the report
 * starts at the calling code.
 */
package com.zalvono.dsmail.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvono.dsmail.App

object CrashlyticsUtil {
    private val mCrashlytics: FirebaseCrashlytics? by lazy {
        val context = App.getContext()
        if (Utilities.isInMainProcess(context)) {
            FirebaseCrashlytics.getInstance()
        } else {
            null
        }
    }

    fun onUdcEnableChanged(enabled: Boolean) {
        if (enabled) {
            // Unsent reports are discarded before collection is switched on.
            mCrashlytics?.deleteUnsentReports()
        }
        setEnabled(enabled)
    }

    fun setEnabled(udcEnabled: Boolean) {
        mCrashlytics?.setCrashlyticsCollectionEnabled(udcEnabled)
    }

    fun logMessage(msg: String) {
        mCrashlytics?.log(msg)
    }

    fun logException(tag: String, msg: String, tr: Throwable?) {
        val crashlytics = mCrashlytics ?: return
        // Suffixes the keys with the throwable's class name, e.g. an IOException gives
        // tag_IOException, so the keys differ per exception type.
        val throwableClassNameTag = if (tr != null) {
            "_${tr.javaClass.simpleName}"
        } else {
            ""
        }
        crashlytics.setCustomKey("tag$throwableClassNameTag", tag)
        crashlytics.setCustomKey("msg$throwableClassNameTag", msg)
        val exception = if (tr == null) {
            // For non-exception log, create an exception for CrashReporter.
            ExceptionNon().apply {
                adjustStackTrace(this)
            }
        } else {
            // For exception log, use original exception.
            crashlytics.setCustomKey("throwable$throwableClassNameTag", tr.toString())
            tr
        }
        crashlytics.recordException(exception)
    }

    private fun adjustStackTrace(exception: Exception) {
        val stack = exception.stackTrace
        // Drops the leading frames that belong to this object and to LogUtil. If every frame
        // belongs to them, the trace is left unchanged.
        for (i in stack.indices) {
            val className = stack[i].className
            if (className != CrashlyticsUtil::class.java.name && className != LogUtil::class.java.name) {
                exception.stackTrace = stack.drop(i).toTypedArray()
                break
            }
        }
    }

    class ExceptionNon : Exception()
}
