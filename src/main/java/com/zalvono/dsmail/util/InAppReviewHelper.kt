package com.zalvono.dsmail.util

import android.app.Activity

object InAppReviewHelper {

    /**
     * Safe to call unconditionally; it has no effect.
     */
    @JvmStatic
    fun startReviewFlow(activity: Activity) {
        // Intentionally does nothing in this build.
    }
}
