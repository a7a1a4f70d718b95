/*
 * Detects MIUI by running the getprop shell command and reading the first line of its output; any
 * non-empty value for the MIUI version name property counts as MIUI.
 */
package com.zalvono.sylibx.pushutil.china.internal

import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal object ChinaUtil {

    private const val TAG = "ChinaUtil"
    private const val BUFFER_SIZE: Int = 1024

    fun isMiUi(): Boolean {
        val name = getSystemProperty(propName = "ro.miui.ui.version.name")

        // A null result from a failed or empty read and an empty line both mean not MIUI.
        return name?.isNotEmpty() == true
    }

    private fun getSystemProperty(propName: String): String? {
        var input: BufferedReader? = null

        try {
            val p: Process = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), BUFFER_SIZE)
            return input.readLine()
        } catch (ie: IOException) {
            // The IOException goes to the shared error callback, and the method then falls through
            // to return null.
            PushCallbackUtil.onErrorMessage(TAG, "getSystemProperty() failed: ", ie)
        } finally {
            input?.close()
        }

        return null
    }
}
