/*
 * Stores and reads calendar settings in Android SharedPreferences. Most values live in the
 * per-account store reached through AccountPreferenceHelper. Setters that take a WorkEnvironment
 * write to the store for that environment, while getters and the other setters use
 * AccountPreferenceHelper's own get and put calls, which take no environment. The first-open flag,
 * the hidden and declined event switches and the old wizard key are not account-scoped and use the
 * app's default SharedPreferences instead. Every write here uses apply(), so it is queued and
 * committed in the background.
 */
package com.zalvono.dsmail.model.calendar

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.putList
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import java.time.LocalTime

object CalendarPreferenceUtils {
    private const val KEY__SELF_ACCOUNT = "self_account"
    private const val KEY__SELF_EMAIL = "self_email"
    private const val KEY__TIME_ZONE_LIST = "calendar_time_zone_list"
    /**
     * Hour of day that getDailyNotifyTime uses when no time is stored, giving 09:00.
     */
    private const val DEFAULT_DAILY_NOTIFY_CLOCK = 9
    private const val KEY__DAILY_NOTIFY_TIME = "calendar_daily_notify_time"
    private const val KEY__CALENDAR_DISPLAY_MODE = "calendar_drawer_display_mode"
    private const val KEY__CALENDAR_EVENT_USING_COLORS = "calendar_event_using_colors"
    private const val KEY__LAST_NEW_EVENT_CALENDAR_ORIGINAL_ID = "last_new_event_original_calendar_id"
    const val KEY__SHOW_CALENDAR_HIDDEN_EVENT = "show_calendar_hidden_event"
    const val KEY__SHOW_CALENDAR_DECLINED_EVENT = "show_calendar_declined_event"
    private const val KEY__SELF_MAIL_ALIAS = "self_mail_alias"
    private const val KEY__SELF_MAIL_TYPE = "self_mail_type"
    @Deprecated("used by removeDeprecateWizardPreference")
    private const val KEY__SHOW_CALENDAR_WIZARD = "show_calendar_wizard"
    private const val KEY__SHOW_DEFAULT_CALENDAR_SUGGESTION = "show_default_calendar_suggestion"
    private const val KEY__IS_FIRST_TIME_OPEN_CALENDAR = "is_first_time_open_calendar"
    /**
     * Used both to join and to split the time zone list, so a zone name that contains this exact
     * sequence would come back as two entries.
     */
    private const val TIMEZONE_SEPARATOR = ", "

    /**************************************************************************************************
     * private methods
     **************************************************************************************************/
    private fun getDefaultSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext())
    }

    /**
     * Returns the SharedPreferences for the given environment's account, so a setter can write to
     * that account's store.
     */
    private fun getAccountPreference(workEnvironment: WorkEnvironment) = AccountPreferenceHelper.getAccountPreference(workEnvironment)

    /**************************************************************************************************
     * public methods
     **************************************************************************************************/
    fun getSelfAccount() = AccountPreferenceHelper.getString(KEY__SELF_ACCOUNT, "") ?: ""

    /**
     * Writes to the store for workEnvironment, while getSelfAccount reads through
     * AccountPreferenceHelper with no environment, so the value is seen there only when both
     * resolve to the same store.
     */
    fun setSelfAccount(workEnvironment: WorkEnvironment, account: String) {
        getAccountPreference(workEnvironment).edit()
                .putString(KEY__SELF_ACCOUNT, account)
                .apply()
    }

    /**
     * Returns an empty string, never null, when no email is stored.
     */
    fun getSelfAccountEmail() = AccountPreferenceHelper.getString(KEY__SELF_EMAIL, "") ?: ""

    fun setSelfAccountEmail(workEnvironment: WorkEnvironment, email: String) {
        getAccountPreference(workEnvironment).edit()
                .putString(KEY__SELF_EMAIL, email)
                .apply()
    }

    /**
     * Unlike the account and email getters, this one and getSelfMailType return null when nothing
     * is stored.
     */
    fun getSelfMailAlias() = AccountPreferenceHelper.getString(KEY__SELF_MAIL_ALIAS, null)

    fun getSelfMailType() = AccountPreferenceHelper.getString(KEY__SELF_MAIL_TYPE, null)

    /**
     * SharedPreferences treats a null passed to putString as removing that key, so passing null
     * clears the alias or the type.
     */
    fun setSelfMailInfo(workEnvironment: WorkEnvironment, selfMailAlias: String?, selfMailType: String?) {
        getAccountPreference(workEnvironment).edit()
                .putString(KEY__SELF_MAIL_ALIAS, selfMailAlias)
                .putString(KEY__SELF_MAIL_TYPE, selfMailType)
                .apply()
    }

    /**
     * Checks only whether the key is present, so a stored empty string still counts as a time zone
     * list.
     */
    fun containsTimeZone(workEnvironment: WorkEnvironment): Boolean {
        return getAccountPreference(workEnvironment).contains(KEY__TIME_ZONE_LIST)
    }

    fun getTimeZoneList(): Collection<String> {
        val timezoneListStr = AccountPreferenceHelper.getString(KEY__TIME_ZONE_LIST, "")
        // For example, "Asia/Taipei, UTC" gives ["Asia/Taipei", "UTC"]. A missing or empty value
        // gives a list with one empty string, not an empty collection.
        return (timezoneListStr ?: "").split(TIMEZONE_SEPARATOR)
    }

    fun setTimeZoneList(workEnvironment: WorkEnvironment, timezoneList: Collection<String>) {
        // Does the reverse of getTimeZoneList: ["Asia/Taipei", "UTC"] is stored as "Asia/Taipei,
        // UTC", and an empty collection is stored as an empty string.
        val timezoneListStr = timezoneList.joinToString(TIMEZONE_SEPARATOR)
        getAccountPreference(workEnvironment).edit().putString(KEY__TIME_ZONE_LIST, timezoneListStr).apply()
    }

    fun getCalendarDisplayMode(): CalendarDisplayMode {
        val displayModeString = AccountPreferenceHelper.getString(KEY__CALENDAR_DISPLAY_MODE, null)
        // When nothing is stored, null is passed to CalendarDisplayMode.fromPreferenceValue, which
        // decides which mode to return.
        return CalendarDisplayMode.fromPreferenceValue(displayModeString)
    }

    fun setCalendarDisplayMode(calendarDisplayMode: CalendarDisplayMode) {
        // Stores the mode's preferenceValue, the form that fromPreferenceValue reads back.
        val modeString = calendarDisplayMode.preferenceValue
        AccountPreferenceHelper.putString(KEY__CALENDAR_DISPLAY_MODE, modeString)
    }

    fun getDailyNotifyTime(): LocalTime {
        return AccountPreferenceHelper.getString(KEY__DAILY_NOTIFY_TIME, null)
                ?.let {
                    // Parses the ISO text written by setDailyNotifyTime, for example "18:30". A
                    // malformed stored value makes LocalTime.parse throw DateTimeParseException.
                    LocalTime.parse(it)
                }
                ?: LocalTime.of(DEFAULT_DAILY_NOTIFY_CLOCK, 0)
    }

    fun setDailyNotifyTime(time: LocalTime) {
        // LocalTime.toString gives "HH:mm" and adds seconds only when they are non-zero, so 07:05
        // is stored as "07:05", which LocalTime.parse accepts.
        AccountPreferenceHelper.putString(KEY__DAILY_NOTIFY_TIME, time.toString())
    }

    fun getLastNewEventCalendar(): String? {
        // Returns null until setLastNewEventCalendar has stored an id.
        return AccountPreferenceHelper.getString(KEY__LAST_NEW_EVENT_CALENDAR_ORIGINAL_ID, null)
    }

    fun setLastNewEventCalendar(originalId: String) {
        AccountPreferenceHelper.putString(KEY__LAST_NEW_EVENT_CALENDAR_ORIGINAL_ID, originalId)
    }

    @JvmStatic
    fun getShowDefaultCalendarSuggestion(): Boolean {
        // Defaults to true, so the suggestion shows until setNotShowDefaultCalendarSuggestion
        // stores false. No code here sets it back to true.
        return AccountPreferenceHelper.getBoolean(KEY__SHOW_DEFAULT_CALENDAR_SUGGESTION, true)
    }

    @JvmStatic
    fun setNotShowDefaultCalendarSuggestion() {
        AccountPreferenceHelper.putBoolean(KEY__SHOW_DEFAULT_CALENDAR_SUGGESTION, false)
    }

    fun getCalendarEventUsingColors(): List<String> {
        // Reads the list stored by setCalendarEventUsingColors through the putList extension.
        var list = AccountPreferenceHelper.getList(KEY__CALENDAR_EVENT_USING_COLORS, String::class.java)
        // An empty list falls back to the colors in the calendar_event_color_old_using_key array
        // resource. The fallback is not written back to preferences.
        if (list.isEmpty()) {
            val context = App.getContext()
            list = context.resources.getStringArray(
                    R.array.calendar_event_color_old_using_key)
                    .toList()
        }
        return list
    }

    fun setCalendarEventUsingColors(workEnvironment: WorkEnvironment, colors: List<String>) {
        getAccountPreference(workEnvironment)
                .edit()
                .putList(KEY__CALENDAR_EVENT_USING_COLORS, colors)
                .apply()
    }

    /**
     * Reads and clears the flag in one call: the first call returns true and stores false, and
     * every later call returns false. A caller must call it once per check and keep the result.
     */
    fun getIsFirstTimeOpenCalendar(): Boolean {
        val sharedPreferences = getDefaultSharedPreferences()
        val isFirst = sharedPreferences.getBoolean(KEY__IS_FIRST_TIME_OPEN_CALENDAR, true)
        if (isFirst) {
            sharedPreferences.edit().putBoolean(KEY__IS_FIRST_TIME_OPEN_CALENDAR, false).apply()
        }
        return isFirst
    }

    /**
     * Stored in the default SharedPreferences, not per account, and false when it has never been
     * set.
     */
    var showCalendarHiddenEvent: Boolean
        get() = getDefaultSharedPreferences().getBoolean(KEY__SHOW_CALENDAR_HIDDEN_EVENT, false)
        set(show) {
            getDefaultSharedPreferences().edit()
                    .putBoolean(KEY__SHOW_CALENDAR_HIDDEN_EVENT, show)
                    .apply()
        }

    /**
     * Uses the same storage and the same false default as showCalendarHiddenEvent.
     */
    var showCalendarDeclinedEvent: Boolean
        get() = getDefaultSharedPreferences().getBoolean(KEY__SHOW_CALENDAR_DECLINED_EVENT, false)
        set(show) {
            getDefaultSharedPreferences().edit()
                    .putBoolean(KEY__SHOW_CALENDAR_DECLINED_EVENT, show)
                    .apply()
        }

    /**
     * Removes only the old wizard key from the default SharedPreferences. Removing a key that is
     * absent has no effect.
     */
    @Deprecated("this function can be removed in future")
    @JvmStatic
    fun removeDeprecateWizardPreference() {
        getDefaultSharedPreferences()
                .edit()
                .remove(KEY__SHOW_CALENDAR_WIZARD)
                .apply()
    }
}
