/*
 * Exposes wall-clock epoch milliseconds through a Java-static method.
 */
package com.zalvono.dsmail.util.time

import kotlin.jvm.JvmStatic

object TimeUtil {

    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
