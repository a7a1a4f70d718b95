/*
 * Sets up the calendar part of a preference screen. The on/off switch shows or hides the dependent
 * entries. Turning the calendar off cancels scheduled alarms and disables the calendar plugin.
 * Turning it on schedules alarms, tries push pairing and asks for the daily-notify permission. The
 * week-start list gets localized day names, and its chosen value is passed to
 * PreferenceHelper.setupDefaultMessage both at setup and on each change.
 */
package com.zalvono.dsmail.fragments

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.preference.AbsPreferenceHelper
import com.zalvono.dsmail.model.preference.PreferenceHelper
import com.zalvono.dsmail.services.PushNotificationHelper
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.loginlogout.HistoryUtils

import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

class CalendarPreferenceHelper : AbsPreferenceHelper() {

    /**
     * Visibility is applied once here from the stored switch state; after that the switch listener
     * re-applies it on each toggle.
     */
    fun setup() {
        setupEnableCalendar()
        updateCategoryVisibility()
        setupWeekStart()
    }

    private fun setupEnableCalendar() {
        val enableCalendarPreference = preferenceScreen.findPreference<TwoStatePreference>("enable_calendar") ?: return
        enableCalendarPreference.setOnPreferenceChangeListener { _, newValue ->
            // The checked state is applied here, so the default update is suppressed by returning false
            enableCalendarPreference.isChecked = newValue == true
            updateCategoryVisibility()
            if (newValue == false) {
                CalendarAlarmHelper.cancelScheduleAlarms()
                HistoryUtils.disableCalendarPlugin()
            } else {
                // With no context, scheduling and pairing are skipped, but the permission request
                // below still runs.
                proxy.context?.let { context ->
                    CalendarAlarmHelper.scheduleAlarms(context)
                    PushNotificationHelper.instance.tryToPair(context)
                }
                PermissionUtilities.requestPermissionForCalendarDailyNotify(proxy.activity)
            }
            false
        }
    }

    private fun updateCategoryVisibility() {
        val screen: PreferenceScreen = preferenceScreen
        // If the switch is missing, no visibility is changed.
        val isCalendarEnabled = screen.findPreference<TwoStatePreference>("enable_calendar")?.isChecked ?: return
        // Keys with no matching preference map to null and are skipped.
        listOf("calendar_notifications", "week_start", "show_week_number")
            .map { screen.findPreference<Preference>(it) }
            .forEach { it?.isVisible = isCalendarEnabled }
    }

    private fun setupWeekStart() {
        val context = proxy.context ?: return
        val pWeekStart = preferenceScreen.findPreference<ListPreference>("week_start") ?: return
        // Each stored value is parsed as an ISO day number, so "1" becomes Monday's full name in
        // the default locale. Text that is not a number throws NumberFormatException, and numbers
        // outside 1..7 make DayOfWeek.of throw. ListPreference pairs these labels with its entry
        // values by index, so the array order must match.
        val entries = context.resources.getStringArray(R.array.week_starts_value).map {
            DayOfWeek.of(it.toInt()).getDisplayName(TextStyle.FULL, Locale.getDefault())
        }.toTypedArray()
        pWeekStart.entries = entries
        // Returning false when the preference or value has an unexpected type rejects the change;
        // true lets it be stored.
        pWeekStart.setOnPreferenceChangeListener { preference, newValue ->
            val listPreference = preference as? ListPreference ?: return@setOnPreferenceChangeListener false
            val message = newValue as? String ?: return@setOnPreferenceChangeListener false
            PreferenceHelper.setupDefaultMessage(listPreference, message)
            true
        }
        // Applies the same setup to the currently stored value, so the preference is prepared
        // before any change.
        PreferenceHelper.setupDefaultMessage(pWeekStart, pWeekStart.value)
    }

}
