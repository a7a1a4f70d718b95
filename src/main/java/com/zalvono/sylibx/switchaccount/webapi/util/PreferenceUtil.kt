/*
 * Deletes every cookie preferences file named in CookieUtil's mapping on a background IO
 * coroutine. The mapping file itself is left untouched.
 */
package com.zalvono.sylibx.switchaccount.webapi.util

import android.content.Context
import android.os.Build

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PreferenceUtil {
    fun removeAllCookiesFile(context: Context) {
        // The names are read on the calling thread before the launch, so later mapping changes do
        // not affect this pass.
        val nameList = CookieUtil.getAllCookieName(context)
        // The call returns at once and deletion finishes later; a failure on one file is printed
        // and the loop moves on.
        GlobalScope.launch(Dispatchers.IO) {
            for (item in nameList) {
                try {
                    deletePrefsFile(context, item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun deletePrefsFile(context: Context, prefsName: String): Boolean {
        // API 24 and above use the platform call; older releases delete the XML file under the
        // app's shared_prefs directory.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(prefsName)
        } else {
            // Delete the preferences file directly if it exists
            val dir = File(context.filesDir.parent, "shared_prefs")
            val prefsFile = File(dir, "$prefsName.xml")
            // A missing file counts as already deleted and returns true.
            if (prefsFile.isFile && prefsFile.exists()) prefsFile.delete() else true

        }
    }
}
