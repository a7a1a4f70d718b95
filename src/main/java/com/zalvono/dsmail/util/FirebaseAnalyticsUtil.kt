/*
 * Holds the app's Firebase Analytics instance for logging events and switching collection on or
 * off. init must run before any other call, or the lateinit field throws.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.zalvono.dsmail.App

object FirebaseAnalyticsUtil {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    @JvmStatic
    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    @JvmStatic
    fun logEvent(event: String) {
        logEvent(event, null)
    }

    @JvmStatic
    fun logEvent(event: String, bundle: Bundle? = null) {
        firebaseAnalytics.logEvent(event, bundle)
    }

    fun setEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)

        // Performance collection is switched only in the main process, while analytics collection
        // is switched in every process.
        if (Utilities.isInMainProcess(App.getContext())) {
            val firebasePerformance = FirebasePerformance.getInstance()
            firebasePerformance.isPerformanceCollectionEnabled = enabled
        }
    }
}
