/*
 * Sets up the email viewer settings: the action after delete or archive, the text zoom ratio and
 * the default calendar. The first two list entries show their chosen label as the summary and
 * update it on change. The default calendar list drops its syno_calendar option when the account
 * does not support it. It routes both the current value and each change through
 * PreferenceHelper.setupDefaultMessage.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.Preference

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.preference.PreferenceHelper
import com.zalvono.dsmail.model.runtime.StatusManager

class PreferenceEmailViewerFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.email_viewer_options)
        setupDefaultArchiveDeleteAction()
        setupDefaultFontSize()
        setupDefaultCalendar()
    }

    private fun setupDefaultArchiveDeleteAction() {
        val pref: ListPreference =
            findPreference("action_after_delete_or_archive") ?: return
        // set summary of current selected
        pref.summary = pref.entry
        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val index: Int = pref.findIndexOfValue(newValue.toString())
                if (index in pref.entries.indices) {
                    preference.summary = pref.entries[index]
                }
                // don't need manually update its state, therefore return true always
                return@OnPreferenceChangeListener true
            }
    }

    private fun setupDefaultFontSize() {
        val pref: ListPreference = findPreference("text_zoom_ratio") ?: return
        // set summary of current selected
        pref.summary = pref.entry
        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val index: Int = pref.findIndexOfValue(newValue.toString())
                if (index in pref.entries.indices) {
                    preference.summary = pref.entries[index]
                }
                // don't need manually update its state, therefore return true always
                return@OnPreferenceChangeListener true
            }
    }

    private fun setupDefaultCalendar() {
        val accountManager = StatusManager.getAccountManagerInstance()
        // A missing entry, or one that is not a ListPreference, ends the setup.
        val pref = findPreference<Preference>("default_calendar")
            .let { it as? ListPreference } ?: return

        if (!accountManager.isSupportSynoCalendar) {
            // Remove syno calendar
            val defaultCalendarChoices: Array<String> =
                resources.getStringArray(R.array.default_calendar_choices)
            val defaultCalendarValues: Array<String> =
                resources.getStringArray(R.array.default_calendar_values)
            val length: Int = defaultCalendarChoices.size
            val value = "syno_calendar"

            // Sized one shorter than the resources, so the values array must hold syno_calendar
            // exactly once and be as long as the choices. With three choices, for example, both
            // lists shrink to two.
            val availableChoices = arrayOfNulls<CharSequence>(length - 1)
            val availableValues = arrayOfNulls<CharSequence>(length - 1)
            var index = 0
            // Choices and values are paired by index, and index advances only for kept items, so
            // the kept pairs stay together and in order.
            for (i in defaultCalendarValues.indices) {
                if (defaultCalendarValues[i] == value) {
                    continue
                }
                availableChoices[index] = defaultCalendarChoices[i]
                availableValues[index] = defaultCalendarValues[i]
                index++
            }
            pref.entries = availableChoices
            pref.entryValues = availableValues
        }

        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { p, newValue ->
                val listPreference = p as? ListPreference
                    ?: return@OnPreferenceChangeListener false
                // A non-String value is rejected and not stored.
                val value = newValue as? String ?: return@OnPreferenceChangeListener false

                PreferenceHelper.setupDefaultMessage(listPreference, value)
                true
            }
        // Applies the same handling to the value already stored, so it also takes effect when the
        // screen opens.
        PreferenceHelper.setupDefaultMessage(pref, pref.value)
    }

    override fun getTitleResId(): Int {
        return R.string.str_email_viewer
    }
}
