/*
 * Both checks read the capabilities of the system's active network. When the connectivity service,
 * an active network or its capabilities are missing, both answers are false.
 */
package com.zalvono.sylib.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The state of the device's network connection.
 */
object NetworkUtils {

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val capabilities = getActiveCapabilities(context) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val capabilities = getActiveCapabilities(context) ?: return false
        // Only the transport is checked, so a Wi-Fi network that has no internet capability still
        // counts as connected here.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun getActiveCapabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return null
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }
}
