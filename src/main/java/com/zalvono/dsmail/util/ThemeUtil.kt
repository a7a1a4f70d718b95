/*
 * Maps a stored theme preference string to an AppCompat night mode and applies it as the app-wide
 * default.
 */
package com.zalvono.dsmail.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.NightMode
import com.zalvono.dsmail.model.runtime.PreferenceUtilities

object ThemeUtil {

    private const val PREF_THEME_SYSTEM_DEFAULT = "system"
    private const val PREF_THEME_LIGHT = "light"
    private const val PREF_THEME_DARK = "dark"

    enum class Option(val preferenceValue: String, @NightMode val intValue: Int) {
        SYSTEM(PREF_THEME_SYSTEM_DEFAULT, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
        LIGHT(PREF_THEME_LIGHT, AppCompatDelegate.MODE_NIGHT_NO),
        DARK(PREF_THEME_DARK, AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * The default argument reads the saved preference on each call made without an explicit value.
     */
    @JvmStatic
    @JvmOverloads
    fun setupDarkMode(darkModeType: String? = PreferenceUtilities.getDarkModeSettings()) {
        val mode = Option.values().find { it.preferenceValue == darkModeType }

        mode?.also {
            AppCompatDelegate.setDefaultNightMode(it.intValue)
        } ?: run {
            AppCompatDelegate.setDefaultNightMode(Option.SYSTEM.intValue)
        }
    }

}
