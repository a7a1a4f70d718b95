/*
 * Keeps the analytics-sharing opt-in as a boolean in a private SharedPreferences file of its own.
 * It also shows a dialog about turning sharing off.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R

object ShareAnalyticUtils {

    private const val PREFERENCE_NAME__SHARE_ANALYTIC = "share_analytic"
    private const val PREF_KEY__ENABLE_SHARE_ANALYTICS = "enable_share_analytics_v2"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_NAME__SHARE_ANALYTIC, Context.MODE_PRIVATE)
    }

    /**
     * apply writes to disk asynchronously, while later reads in this process see the new value at
     * once.
     */
    fun setEnableShareAnalytics(context: Context, share: Boolean) {
        getPreferences(context).edit().putBoolean(
                PREF_KEY__ENABLE_SHARE_ANALYTICS, share).apply()
    }

    @JvmStatic
    fun isEnableShareAnalytics(context: Context): Boolean {
        // Defaults to false, so a value that was never set counts as off.
        return getPreferences(context).getBoolean(PREF_KEY__ENABLE_SHARE_ANALYTICS, false)
    }

    fun showShareAnalyticsDisableAlert(context: Context) {
        // The dialog cannot be cancelled, so only the OK button closes it, and that button has no
        // listener.
        AlertDialog.Builder(context).setMessage(R.string.message_disable_firebase)
                .setPositiveButton(R.string.str_ok, null).setCancelable(false).show()
    }
}
