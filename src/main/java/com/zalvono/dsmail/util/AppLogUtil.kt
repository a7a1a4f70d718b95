/*
 * Adds a hidden log-settings entry to the about category of the settings screen. Tapping the
 * version preference through the easter egg handler toggles the app log setting. The handler then
 * adds or removes a preference that opens the log settings screen. The fragment is held in this
 * object, so bindEasterEgg must run before any preference getter and unBindEasterEgg when the
 * fragment goes away.
 */
package com.zalvono.dsmail.util

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.SettingsActivity
import com.zalvono.sylibx.applog.ui.SyLogUi
import com.zalvono.sylibx.applog.ui.util.EasterEggHandler
import com.zalvono.sylibx.inappupdate.common.ext.require

object AppLogUtil {

    private const val ABOUT: String = "about"
    private const val VERSION: String = "version"
    private const val LOG: String = "log"

    private var prefsFragment: SettingsActivity.PrefsFragment? = null
    private var easterEggHandler: EasterEggHandler? = null

    fun bindEasterEgg(fragment: SettingsActivity.PrefsFragment) {
        prefsFragment = fragment
        internalBindEasterEgg()
        // Restores the entry from the saved setting without scrolling, since the user did not just
        // toggle it.
        toggleAppLogPref(SyLogUi.isLogSettingEnabled(), false)
    }

    fun unBindEasterEgg() {
        // Drops the fragment reference. The handler object is kept and is unbound again on the
        // next bind.
        prefsFragment = null
        easterEggHandler?.unbind()
    }

    private fun internalBindEasterEgg() {
        easterEggHandler?.unbind()
        // Any earlier handler is unbound first, so the version preference never has two. Its
        // callback receives the remaining count.
        easterEggHandler = EasterEggHandler(3, onEasterEggTriggered = ::onEasterEggTrigger)
            .apply {
                bind(versionPref)
            }
    }

    fun onEasterEggTrigger(remainCount: Int) {
        // Only a count of zero flips the setting; for example, enabled becomes disabled and the
        // entry is removed. A new handler then replaces this one on the version preference.
        if (remainCount == 0) {
            SyLogUi.isLogSettingEnabled().not().let {
                SyLogUi.setSettingEnabled(it)
                toggleAppLogPref(it, true)
                internalBindEasterEgg()
            }
        }
    }

    private fun toggleAppLogPref(show: Boolean, byUser: Boolean) {
        if (show) {
            // Returns quietly when the fragment has no activity to build the preference with.
            val preference = generateLogPreference() ?: return
            aboutPref.addPreference(preference)
            if (byUser) {
                prefsFragment?.scrollToPreference(preference)
            }
            preference.setOnPreferenceClickListener {
                prefsFragment?.activity?.let {
                    it.startActivity(SyLogUi.getLaunchSettingIntent(it))
                }
                // Returning false reports the click as not handled.
                false
            }
        } else {
            // Removal is skipped when no preference with the log key is present.
            logPref?.let { aboutPref.removePreference(it) }
        }
    }

    private fun generateLogPreference(): Preference? {
        return prefsFragment?.activity?.let { activity ->
            Preference(activity).apply {
                title = activity.getString(R.string.applog_str_logs)
                key = LOG
            }
        }
    }

    private val aboutPref: PreferenceCategory
        get() = prefsFragment.require()
            .findPreference<PreferenceCategory>(ABOUT)
            .require()

    private val versionPref: Preference
        get() = prefsFragment.require().findPreference<Preference>(VERSION).require()

    private val logPref: Preference?
        get() = prefsFragment.require().findPreference<Preference>(LOG)
}
