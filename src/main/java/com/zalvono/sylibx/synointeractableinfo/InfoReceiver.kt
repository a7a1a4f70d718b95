/*
 * Keeps one set of connection details in memory, built from a user-typed address plus static
 * package details. It mirrors that set into private SharedPreferences and hands it out as a
 * Bundle. storeStaticSharedInfo has to run before updateConnectionInfo, because the package name,
 * scheme and patterns are read when the SharedInfo is built. When memory is empty,
 * getProviderBundle reloads from preferences; clearConnectionInfo wipes both copies, while
 * resetSharedInfo wipes only the memory one.
 */
package com.zalvono.sylibx.synointeractableinfo

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.synointeractableinfo.data.SharedInfo

object InfoReceiver {
    private var sharedInfo: SharedInfo? = null
    private var mPackageName: String = ""
    private var mScheme: String = ""
    private val mPatterns = mutableListOf<String>()
    var acceptAll: Boolean = false

    fun init(context: Context) {
        CmdBus.init(context)
        CmdBus.checkProvider(context, "SynoInteractableInfo")
    }

    fun storeStaticSharedInfo(packageName: String, scheme: String, patterns: List<String>) {
        mPackageName = packageName
        mScheme = scheme
        mPatterns.clear()
        mPatterns.addAll(patterns)
    }

    fun updateConnectionInfo(context: Context, userInput: String) {
        Uri.parse("http://${userInput.substringAfter("//")}").apply {
            // Without a host the method returns early, leaving both memory and preferences
            // unchanged.
            val address = host.takeUnless { it.isNullOrEmpty() } ?: run {
                return
            }
            val pathFirst = pathSegments.firstOrNull()

            sharedInfo = SharedInfo(address, port, alias = pathFirst, packageName = mPackageName, scheme = mScheme, patterns = mPatterns)
        }

        storeSharedInfo(context)
    }

    fun getProviderBundle(context: Context): Bundle? {
        if (sharedInfo == null) {
            Log.d("SynoInteractableInfo", "Receiver not initialized, try to get stored info")

            sharedInfo = getStoredSharedInfo(context).also {
                if (it == null) {
                    Log.d("SynoInteractableInfo", "No stored info found, return null")
                    return null
                }
            }
        }

        // The value is non-null here, because either it was already set or the reload above found
        // stored info. The Bundle keys are the same as the preference keys.
        return sharedInfo!!.let {
            Bundle().apply {
                putString("address", it.address)
                putInt("port", it.port)
                putString("alias", it.alias)
                putString("packageName", it.packageName)
                putString("scheme", it.scheme)
                putStringArrayList("patterns", ArrayList(it.patterns))
            }
        }
    }

    private fun Context.getPref() = this.getSharedPreferences("synointeractableinfo", Context.MODE_PRIVATE)

    /**
     * Patterns are saved as a set, so duplicates and their order are not kept. apply writes the
     * changes in the background.
     */
    private fun storeSharedInfo(context: Context) {
        sharedInfo?.let { shared ->
            context.getPref().edit()
                .putString("address", shared.address)
                .putInt("port", shared.port)
                .putString("alias", shared.alias)
                .putString("packageName", shared.packageName)
                .putString("scheme", shared.scheme)
                .putStringSet("patterns", shared.patterns.toSet())
                .apply()
        }
    }

    fun clearConnectionInfo(context: Context) {
        sharedInfo = null
        clearSharedInfo(context)
    }

    private fun clearSharedInfo(context: Context) {
        context.getPref().edit()
            .remove("address")
            .remove("port")
            .remove("alias")
            .remove("packageName")
            .remove("scheme")
            .remove("patterns")
            .apply()
    }

    fun getStoredSharedInfo(context: Context): SharedInfo? {
        return context.getPref().run {
            val address = getString("address", "")
            // Missing values fall back to port -1, null strings and no patterns. A missing or
            // empty address means nothing was stored, and the method returns null.
            val port = getInt("port", -1)
            val alias = getString("alias", null)
            val packageName = getString("packageName", null)
            val scheme = getString("scheme", null)
            val patterns = getStringSet("patterns", setOf()) ?: setOf()

            if (address.isNullOrEmpty()) {
                return null
            }

            SharedInfo(
                address = address,
                port = port,
                alias = alias,
                packageName = packageName,
                scheme = scheme,
                patterns = patterns.toList()
            )
        }
    }

    fun resetSharedInfo() {
        sharedInfo = null
    }
}
