package com.zalvono.sylibx.cmdbus.util

import android.content.Context

/**
 * Keeps the application context of the given context, so that no activity is held.
 */
class ContextHolder(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    fun get(): Context = appContext
}
