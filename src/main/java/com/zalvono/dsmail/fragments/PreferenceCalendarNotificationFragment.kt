/*
 * Sets up the daily calendar notification screen, made of a switch that turns the notification on
 * or off and a time entry that opens a time picker. Toggling the switch shows or hides the time
 * and description entries. Both a toggle and a newly picked time reschedule alarms through
 * CalendarAlarmHelper. The calendar notification permission is requested when the screen is built,
 * when the switch is turned on and when a new time is saved.
 */
package com.zalvono.dsmail.fragments

import android.app.TimePickerDialog
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.TwoStatePreference

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.time.DateTimeUtilities

import java.time.LocalTime

class PreferenceCalendarNotificationFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_calendar_notifications)

        setupEnableDailyNotification()
        setupDailyNotificationTime()

        PermissionUtilities.requestPermissionForCalendarDailyNotify(activity)
    }

    private fun setupEnableDailyNotification() {
        val prefEnableDailyNotify =
            findPreference<TwoStatePreference>("enable_calendar_daily_notification")
                ?: return
        prefEnableDailyNotify.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val enable = newValue as? Boolean == true
                // Set by hand because the listener returns false, which stops the framework from
                // applying the change itself.
                prefEnableDailyNotify.isChecked = enable
                updateDailyNotifyPrefsVisibility(enable)

                if (enable) {
                    PermissionUtilities.requestPermissionForCalendarDailyNotify(activity)
                }

                val context = context
                if (context != null) {
                    // Runs whether the switch went on or off, and is skipped when the fragment has
                    // no context.
                    CalendarAlarmHelper.scheduleAlarms(context)
                }
                // manually update its state and visibility of related preferences,
                // so always return false.
                return@OnPreferenceChangeListener false
            }
    }

    private fun updateDailyNotifyPrefsVisibility(visible: Boolean) {
        listOf(
            "calendar_daily_notification_time_entry",
            "calendar_daily_notification_description"
        )
            .map { findPreference<Preference>(it) }
            .forEach { it?.isVisible = visible }
    }

    private fun setupDailyNotificationTime() {
        // Without a context or the entry nothing is set up, including the hiding of the entry
        // below.
        val context = context ?: return
        val prefEntry =
            findPreference<Preference>("calendar_daily_notification_time_entry") ?: return
        val notifyTime = CalendarPreferenceUtils.getDailyNotifyTime()
        prefEntry.summary = DateTimeUtilities.getTimeString(context, notifyTime)

        prefEntry.setOnPreferenceClickListener {
            val listener =
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    val newNotifyTime = LocalTime.of(hourOfDay, minute)
                    // Picking the stored time again saves nothing, reschedules nothing and asks
                    // for no permission.
                    if (newNotifyTime == CalendarPreferenceUtils.getDailyNotifyTime())
                        return@OnTimeSetListener

                    CalendarPreferenceUtils.setDailyNotifyTime(newNotifyTime)
                    prefEntry.summary = DateTimeUtilities.getTimeString(context, newNotifyTime)

                    PermissionUtilities.requestPermissionForCalendarDailyNotify(activity)

                    CalendarAlarmHelper.scheduleAlarms(context)
                }

            // The picker opens at the stored time in 12-hour form, so a stored 18:30 appears as
            // 6:30 PM.
            var startTime = CalendarPreferenceUtils.getDailyNotifyTime()
            TimePickerDialog(
                context,
                listener,
                startTime.hour,
                startTime.minute,
                false
            )
                .show()

            // Returning true marks the click as handled.
            return@setOnPreferenceClickListener true
        }

        // When the notification is off at load, only the time entry is hidden here.
        if (!PreferenceUtilities.getEnableCalendarDailyNotify()) {
            // preserve invisible
            prefEntry.isVisible = false
        }
    }

    override fun getTitleResId(): Int {
        return R.string.calendar_notification_methods
    }
}
