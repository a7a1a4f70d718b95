package com.zalvono.sylibx.inappupdate.common.helper

import android.content.Context

/**
 * The stored state of the update check.
 */
class InAppUpdatePreferencesHelper(context: Context) {

    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** When a flexible update is offered next (epoch ms); 0 means no date is set yet. */
    var expireDay: Long
        get() = preferences.getLong(KEY_EXPIRE_DAY, 0L)
        set(value) = preferences.edit().putLong(KEY_EXPIRE_DAY, value).apply()

    /** The newest version code the server has offered so far. */
    var lastCheckAvailableVersion: Int
        get() = preferences.getInt(KEY_LAST_CHECK_AVAILABLE_VERSION, 0)
        set(value) = preferences.edit().putInt(KEY_LAST_CHECK_AVAILABLE_VERSION, value).apply()

    /** Whether updates are looked for by themselves, not only on the user's request. */
    var checkAutomatically: Boolean
        get() = preferences.getBoolean(KEY_CHECK_AUTOMATICALLY, true)
        set(value) = preferences.edit().putBoolean(KEY_CHECK_AUTOMATICALLY, value).apply()

    fun getIsNeedToCheckUpdateApp(): Boolean = preferences.getBoolean(KEY_IS_NEED_TO_CHECK_UPDATE_APP, false)

    fun setIsNeedToCheckUpdateApp(isNeed: Boolean) {
        preferences.edit().putBoolean(KEY_IS_NEED_TO_CHECK_UPDATE_APP, isNeed).apply()
    }

    companion object {
        private const val PREF_NAME = "in_app_update"
        private const val KEY_EXPIRE_DAY = "expire_day"
        private const val KEY_LAST_CHECK_AVAILABLE_VERSION = "last_check_available_version"
        private const val KEY_CHECK_AUTOMATICALLY = "check_automatically"
        private const val KEY_IS_NEED_TO_CHECK_UPDATE_APP = "is_need_to_check_update_app"
    }
}
