/*
 * Decides whether the device counts as in China, from telephony country codes with the locale as
 * fallback.
 */
package com.zalvono.sylibx.syhttp3.util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object QuickConnectUtil {
    private const val CHINA = "cn"

    /**
     * By the SIM, else the mobile network, else the device locale country.
     */
    @JvmStatic
    fun isDeviceInChina(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty ISO codes fall through to the next source. Without a TelephonyManager, both
        // lookups are null and the locale decides.
        val country = telephonyManager?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        // A locale with no country gives an empty string here, which yields false.
        return CHINA.equals(country, ignoreCase = true)
    }
}
