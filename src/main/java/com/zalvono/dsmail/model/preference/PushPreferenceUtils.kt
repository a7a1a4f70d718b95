package com.zalvono.dsmail.model.preference

import android.content.Context
import android.content.SharedPreferences
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager

/**
 * Save push service related data
 */
object PushPreferenceUtils {

    private const val PREFERENCE_NAME__PUSH = "push"

    private const val ARG_REGISTRATION_ID = "registrationId"
    private const val ARG_LAST_BACKGROUND_PAIR_TIME = "last_background_pair_time"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_NAME__PUSH, Context.MODE_PRIVATE)
    }

    fun getRegistrationId(context: Context): String {
        // A missing key yields an empty string, never null.
        return getPreferences(context).getString(ARG_REGISTRATION_ID, "") ?: ""
    }

    fun setRegistrationId(context: Context, registrationId: String) {
        getPreferences(context).edit().putString(ARG_REGISTRATION_ID, registrationId).apply()
    }

    /**
     * Check the duration to determine if a background pair is needed
     *
     * @param context the context to be used in internal
     * @return If the background pair duration has passed since the last pair, records the current time
     * and returns true. Otherwise returns false
     */
    @JvmStatic
    fun checkToDoBackgroundPair(context: Context): Boolean {
        val now = System.currentTimeMillis()
        val lastBackgroundPairTime = getLastBackgroundPairTime(context)
        // With no recorded time the default 0 makes the difference huge, so the first check always
        // pairs. For example, last pair at 1000 ms and now 5000 ms gives 4000, which pairs only if
        // the duration is at most 4000.
        return if (now - lastBackgroundPairTime < BackgroundSyncManager.backgroundPairDuration) {
            false
        } else {
            // The time is stored before returning true, so an immediate second check returns
            // false.
            setLastBackgroundPairTime(context, now)
            true
        }
    }

    private fun getLastBackgroundPairTime(context: Context): Long {
        return getPreferences(context).getLong(ARG_LAST_BACKGROUND_PAIR_TIME, 0L)
    }

    private fun setLastBackgroundPairTime(context: Context, time: Long) {
        getPreferences(context).edit().putLong(ARG_LAST_BACKGROUND_PAIR_TIME, time).apply()
    }

    @JvmStatic
    fun clearLastBackgroundPairTime(context: Context) {
        // Removing the key makes the next checkToDoBackgroundPair return true.
        getPreferences(context).edit().remove(ARG_LAST_BACKGROUND_PAIR_TIME).apply()
    }
}
