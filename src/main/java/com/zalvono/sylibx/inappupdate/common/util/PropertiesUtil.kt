package com.zalvono.sylibx.inappupdate.common.util

import android.util.Log

/**
 * Reads system properties (as set with `setprop`), e.g. the debug switches of the update check.
 */
object PropertiesUtil {

    private const val TAG = "PropertiesUtil"

    fun getProperty(key: String, defaultValue: Boolean): Boolean {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getBoolean = systemProperties.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
            getBoolean.invoke(null, key, defaultValue) as Boolean
        } catch (e: Exception) {
            Log.w(TAG, "getProperty($key) failed", e)
            defaultValue
        }
    }
}
