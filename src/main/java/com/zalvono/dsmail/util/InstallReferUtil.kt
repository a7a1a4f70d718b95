package com.zalvono.dsmail.util

import android.content.Context

object InstallReferUtil {

    /**
     * Callers may invoke this on every launch; it has no effect.
     */
    fun pushFirstOpenEventIfNecessary(context: Context) {
        // Intentionally does nothing in this build.
    }
}
