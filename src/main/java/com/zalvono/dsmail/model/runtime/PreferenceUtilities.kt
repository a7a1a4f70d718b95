/*
 * Reads and writes app settings held in two SharedPreferences stores: the app's default
 * preferences, fetched on each call from the App context, and per-account preferences reached
 * through AccountPreferenceHelper, either by a WorkEnvironment or HistoryRecord or by its own
 * static getters. Each accessor pairs a key constant with a fallback that is returned when the key
 * is absent, so unset settings read as defaults. Most writes use apply, which updates memory at
 * once and reaches disk later. Conversation mode is mirrored into PushRecordHelper, and a pending
 * recover value is stored, applied and cleared in separate calls. Calendar choices are stored as
 * string codes and mapped to PreferenceCalendarType.
 */
package com.zalvono.dsmail.model.runtime

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.App
import com.zalvono.dsmail.ext.getList
import com.zalvono.dsmail.ext.putList
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.util.PersonalizeToolbarHelper
import com.zalvono.dsmail.util.ThemeUtil
import com.zalvono.dsmail.util.toItemList
import com.zalvono.dsmail.util.toStringList
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import java.time.DayOfWeek
import java.util.Objects

object PreferenceUtilities {

    /**
     * Private keys are read and written only inside this object; the public PREF_ keys below are
     * also visible to callers outside it.
     */
    private const val PREF_CONVERSATION_MODE_TO_RECOVER = "conversation_mode_to_recover"
    private const val PREF_SHOW_SWITCH_CONVERSATION_MODE_DIALOG =
        "show_switch_converation_mode_dailog"
    private const val PREF_SHOW_AUTO_REPLY_TUTORIAL = "show_auto_reply_tutorial"
    private const val PREF_SHOW_AI_ASSISTANT_TUTORIAL = "show_ai_assistant_tutorial"
    /**
     * Kept only so removeDeprecateTutorialPreference can delete the stored entry.
     */
    @Deprecated("used by removeDeprecateTutorialPreference")
    private const val PREF_SHOW_THREAD_SWIPE_TUTORIAL = "show_thread_swipe_tutorial"
    private const val PREF_CONNECTION_FILE_NAME = "connection_file_name"
    private const val PREF_WITH_EXPIRED_SCHEDULE_MAIL = "with_expired_schedule_mail"
    private const val PREF_SHOW_PGP_LIMITATION = "show_pgp_limitation"
    private const val PREF_FIRST_OPEN = "first_open"
    private const val PREF_PERSONALIZE_TOOLBAR_ACTIONS = "personalize_toolbar_actions"

    const val PREF_WEEK_START = "week_start"
    const val PREF_SHOW_WEEK_NUMBER = "show_week_number"
    const val PREF_EULA = "eula"
    const val PREF_PGP = "pgp"
    const val PREF_VERSION = "version"
    const val PREF_CONVERSATION_MODE = "use_conversation_mode"
    const val PREF_CALENDAR_NOTIFICATIONS = "calendar_notifications"
    const val PREF_DATE_TIME_DETECTION = "date_time_detection"
    const val PREF_PREVIEW_LINES = "preview_lines"
    const val PREF_TEXT_ZOOM_RATIO = "text_zoom_ratio"
    const val PREF_DARK_MODE_SETTINGS = "dark_mode_setting"
    const val PREF_SHARE_ANALYTICS = "share_analytics"
    const val PREF_ENABLE_CALENDAR = "enable_calendar"
    const val PREF_ENABLE_PRIORITY_MAILBOX = "enable_priority_mailbox"
    const val PREF_AUTO_LOAD_REMOTE_IMAGES = "auto_load_remote_images"
    const val PREF_DEFAULT_CALENDAR = "default_calendar"
    const val PREF_ENABLE_PGP = "enable_pgp"
    const val PREF_OPEN_URL_DESTINATION = "open_url_destination"

    /**
     * Stored as strings, so readers such as getPreviewLines parse them back to numbers.
     */
    const val DEFAULT_TEXT_ZOOM_RATIO = "1"
    const val DEFAULT_PREVIEW_LINES = "2"

    const val PREF_ENABLE_CALENDAR_DAILY_NOTIFY = "enable_calendar_daily_notification"
    const val PREF_CALENDAR_DAILY_NOTIFY_TIME_ENTRY = "calendar_daily_notification_time_entry"
    const val PREF_CALENDAR_DAILY_NOTIFY_DESCRIPTION = "calendar_daily_notification_description"

    const val PREF_OPEN_URL_WITH_DRIVE = "open_url_with_drive"
    const val PREF_SIGNATURE_MANAGEMENT = "signature_management"
    const val PREF_AUTO_REPLY_MANAGEMENT = "auto_reply_management"
    const val PREF_CACHE_MANAGEMENT = "cache_management"

    const val PREF_PREFETCH_CONTENT_TYPE = "prefetch_email_content_type"

    /**
     * Stored values for PREF_PREFETCH_CONTENT_TYPE, not keys; getPrefetchContentType falls back to
     * the same text as WIFI_ONLY.
     */
    const val PREF_PREFETCH_CONTENT__MOBILE_WIFI = "mobile_data_and_wifi"
    const val PREF_PREFETCH_CONTENT__WIFI_ONLY = "wifi_only"
    const val PREF_PREFETCH_CONTENT__OFF = "off"

    /**
     * Stored values for PREF_DEFAULT_CALENDAR; CLOSE_CALENDAR is only matched by
     * migrateCloseCalendarValueIfNeeded, which rewrites it.
     */
    const val DEFAULT_CALENDAR__SYNO_CALENDAR = "syno_calendar"
    const val DEFAULT_CALENDAR__LOCAL_CALENDAR = "local_calendar"
    const val DEFAULT_CALENDAR__DEFAULT = DEFAULT_CALENDAR__SYNO_CALENDAR
    const val DEFAULT_CALENDAR__CLOSE_CALENDAR = "close_calendar"

    const val PREF_ACTION_AFTER_DELETE_OR_ARCHIVE = "action_after_delete_or_archive"
    /**
     * Stored values for PREF_ACTION_AFTER_DELETE_OR_ARCHIVE; getLeaveOrNextAfterAction returns
     * OPEN_NEXT when nothing is stored.
     */
    const val PREF_ACTION_RETURN_TO_LIST = "return_to_list"
    const val PREF_ACTION_OPEN_NEXT = "open_next"

    /**
     * Looked up again on every call instead of cached, so each accessor goes through the App
     * context.
     */
    private fun getDefaultSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext())
    }

    @Deprecated("this function can be removed in future")
    @JvmStatic
    fun removeDeprecateTutorialPreference() {
        getDefaultSharedPreferences().edit()
            .remove(PREF_SHOW_THREAD_SWIPE_TUTORIAL)
            .apply()
    }

    /**
     * Edits only the default store and only these five keys; tutorial flags, first_open and the
     * toolbar layout survive logout.
     */
    fun clearWhenLogout() {
        getDefaultSharedPreferences().edit()
            .remove(PREF_CONNECTION_FILE_NAME)
            .remove(PREF_ENABLE_CALENDAR)
            .remove(PREF_ENABLE_CALENDAR_DAILY_NOTIFY)
            .remove(PREF_ENABLE_PRIORITY_MAILBOX)
            .remove(PREF_CONVERSATION_MODE)
            .apply()
    }

    fun getEnableCalendar(workEnvironment: WorkEnvironment): Boolean {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        return accountPreference.getBoolean(PREF_ENABLE_CALENDAR, true)
    }

    /**
     * SUNDAY.value is 7, so with no stored entry the string "7" is parsed and DayOfWeek.of(7)
     * returns SUNDAY; a stored "1" gives MONDAY, and DayOfWeek.of accepts only 1 to 7.
     */
    fun getWeekStart(): DayOfWeek {
        val weekStartString = DayOfWeek.SUNDAY.value.toString()
        val value = (getDefaultSharedPreferences().getString(
            PREF_WEEK_START,
            weekStartString
        ) ?: weekStartString).toInt()
        return DayOfWeek.of(value)
    }

    fun getShowWeekNumber(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_SHOW_WEEK_NUMBER, false)
    }

    /**
     * Reads through AccountPreferenceHelper's own lookup rather than a passed WorkEnvironment,
     * defaulting to enabled.
     */
    fun getEnableCalendarDailyNotify(): Boolean {
        return AccountPreferenceHelper.getBoolean(PREF_ENABLE_CALENDAR_DAILY_NOTIFY, true)
    }

    @JvmStatic
    fun getPreviewLines(): Int {
        // The elvis guards a null from getString, so value is never null before parsing.
        val value = getDefaultSharedPreferences().getString(PREF_PREVIEW_LINES, "2")?: "2"
        return try {
            value.toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            // A stored string that is not a number yields 0 lines instead of the default 2.
            0
        }
    }

    fun getAutoLoadRemoteImages(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_AUTO_LOAD_REMOTE_IMAGES, false)
    }

    /**
     * Uses commit, so the write is on disk before returning, unlike apply elsewhere; passing null
     * removes the entry, after which getConnectionFileName returns null.
     */
    fun setConnectionFileName(fileName: String?) {
        getDefaultSharedPreferences().edit()
            .putString(PREF_CONNECTION_FILE_NAME, fileName)
            .commit()
    }

    fun getConnectionFileName(): String? {
        return getDefaultSharedPreferences().getString(PREF_CONNECTION_FILE_NAME, null)
    }

    fun getEnablePriorityMailbox(workEnvironment: WorkEnvironment): Boolean {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        return accountPreference.getBoolean(PREF_ENABLE_PRIORITY_MAILBOX, false)
    }

    /**
     * Writes the per-account flag first, then mirrors it into PushRecordHelper so the two stay in
     * step.
     */
    fun setUseConversationMode(workEnvironment: WorkEnvironment, useConversationMode: Boolean) {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        accountPreference.edit().putBoolean(PREF_CONVERSATION_MODE, useConversationMode).apply()
        PushRecordHelper.setConversationMode(workEnvironment, useConversationMode)
    }

    @JvmStatic
    fun getUseConversationMode(workEnvironment: WorkEnvironment): Boolean {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        return getUseConversationMode(accountPreference)
    }

    fun getUseConversationMode(historyRecord: HistoryRecord): Boolean {
        return getUseConversationMode(AccountPreferenceHelper.getAccountPreference(historyRecord))
    }

    /**
     * Both public overloads end here, so a missing key means conversation mode is on.
     */
    private fun getUseConversationMode(preferences: SharedPreferences): Boolean {
        val defaultValue = true
        return preferences.getBoolean(PREF_CONVERSATION_MODE, defaultValue)
    }

    /**
     * Stores a pending value under a separate key without touching the live
     * PREF_CONVERSATION_MODE; checkToRecoverConversationMode applies it later.
     */
    fun setConversationModeForRecover(
        workEnvironment: WorkEnvironment,
        useConversationMode: Boolean
    ) {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        accountPreference.edit().putBoolean(PREF_CONVERSATION_MODE_TO_RECOVER, useConversationMode)
            .apply()
    }

    fun clearConversationModeForRecover(workEnvironment: WorkEnvironment) {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        accountPreference.edit().remove(PREF_CONVERSATION_MODE_TO_RECOVER).apply()
    }

    /**
     * Does not remove the pending key, so every call re-applies it and re-notifies
     * PushRecordHelper until clearConversationModeForRecover runs.
     */
    @JvmStatic
    fun checkToRecoverConversationMode(workEnvironment: WorkEnvironment) {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        val hasPreference = accountPreference.contains(PREF_CONVERSATION_MODE_TO_RECOVER)
        // Checked with contains because getBoolean alone cannot tell a stored true from the
        // fallback true.
        if (hasPreference) {
            val defaultUseConversationMode = true
            val useConversationMode = accountPreference.getBoolean(
                PREF_CONVERSATION_MODE_TO_RECOVER,
                defaultUseConversationMode
            )
            setUseConversationMode(workEnvironment, useConversationMode)
        }
    }

    fun getIsWithExpiredSchedule(workEnvironment: WorkEnvironment): Boolean {
        val accountPreference = AccountPreferenceHelper.getAccountPreference(workEnvironment)
        return accountPreference.getBoolean(PREF_WITH_EXPIRED_SCHEDULE_MAIL, false)
    }

    fun setIsWithExpiredSchedule(workEnvironment: WorkEnvironment, isWithExpire: Boolean) {
        AccountPreferenceHelper.getAccountPreference(workEnvironment).edit().putBoolean(
            PREF_WITH_EXPIRED_SCHEDULE_MAIL,
            isWithExpire
        ).apply()
    }

    fun getEnablePgp(): Boolean {
        return AccountPreferenceHelper.getBoolean(PREF_ENABLE_PGP, true)
    }

    /**
     * Falls back to the same text as PREF_PREFETCH_CONTENT__WIFI_ONLY.
     */
    fun getPrefetchContentType(): String? {
        return getDefaultSharedPreferences().getString(PREF_PREFETCH_CONTENT_TYPE, "wifi_only")
    }

    /**
     * One-way flag pattern shared by the tutorial and dialog getters below: absent reads as true,
     * and the matching setNot call stores false.
     */
    fun getShowPgpLimitation(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_SHOW_PGP_LIMITATION, true)
    }

    fun setNotShowPgpLimitation() {
        getDefaultSharedPreferences().edit()
            .putBoolean(PREF_SHOW_PGP_LIMITATION, false)
            .apply()
    }

    fun getFirstOpen(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_FIRST_OPEN, true)
    }

    fun setNotFirstOpen() {
        getDefaultSharedPreferences().edit()
            .putBoolean(PREF_FIRST_OPEN, false)
            .apply()
    }

    fun getOpenUrlWithDrive(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_OPEN_URL_WITH_DRIVE, true)
    }

    /**
     * Any code other than the two known ones, including close_calendar or an unexpected string,
     * maps to SynoCalendar; for example, a stored "local_calendar" gives LocalCalendar.
     */
    @JvmStatic
    fun getDefaultCalendar(): PreferenceCalendarType {
        val defaultCalendar = AccountPreferenceHelper.getString(
            PREF_DEFAULT_CALENDAR, DEFAULT_CALENDAR__DEFAULT
        )
        return when {
            defaultCalendar == DEFAULT_CALENDAR__SYNO_CALENDAR -> {
                PreferenceCalendarType.SynoCalendar
            }
            defaultCalendar == DEFAULT_CALENDAR__LOCAL_CALENDAR -> {
                PreferenceCalendarType.LocalCalendar
            }
            else -> {
                PreferenceCalendarType.SynoCalendar
            }
        }
    }

    /**
     * Rewrites close_calendar to local_calendar; date-time detection is switched off only when the
     * user never set it, because getEnableMessageBodyDateTimeDetection otherwise defaults it to
     * true.
     */
    fun migrateCloseCalendarValueIfNeeded() {
        val defaultCalendar = AccountPreferenceHelper.getString(
            PREF_DEFAULT_CALENDAR, DEFAULT_CALENDAR__DEFAULT
        )
        if (defaultCalendar == DEFAULT_CALENDAR__CLOSE_CALENDAR) {
            AccountPreferenceHelper.putString(
                PREF_DEFAULT_CALENDAR,
                DEFAULT_CALENDAR__LOCAL_CALENDAR
            )
            val defaultSharedPreferences = getDefaultSharedPreferences()
            if (!defaultSharedPreferences.contains(PREF_DATE_TIME_DETECTION)) {
                defaultSharedPreferences.edit().putBoolean(PREF_DATE_TIME_DETECTION, false).apply()
            }
        }
    }

    /**
     * The fallback is the syno code, so with no stored entry the check matches and local_calendar
     * gets written; a stored local code is left unchanged.
     */
    fun setNotSupportSynoCalendar() {
        val defaultCalendar = AccountPreferenceHelper.getString(
            PREF_DEFAULT_CALENDAR, DEFAULT_CALENDAR__SYNO_CALENDAR
        )
        if (DEFAULT_CALENDAR__SYNO_CALENDAR == defaultCalendar) {
            AccountPreferenceHelper.putString(
                PREF_DEFAULT_CALENDAR,
                DEFAULT_CALENDAR__LOCAL_CALENDAR
            )
        }
    }

    @JvmStatic
    fun setDefaultCalendarAsSyno() {
        AccountPreferenceHelper.putString(PREF_DEFAULT_CALENDAR, DEFAULT_CALENDAR__SYNO_CALENDAR)
    }

    @JvmStatic
    fun getEnableMessageBodyDateTimeDetection(): Boolean {
        return getDefaultSharedPreferences().getBoolean(PREF_DATE_TIME_DETECTION, true)
    }

    @JvmStatic
    fun getShowAIAssistantTutorial(): Boolean {
        return getDefaultSharedPreferences().getBoolean(
            PREF_SHOW_AI_ASSISTANT_TUTORIAL,
            true
        )
    }

    fun setNotShowAIAssistantTutorial() {
        getDefaultSharedPreferences().edit()
            .putBoolean(PREF_SHOW_AI_ASSISTANT_TUTORIAL, false)
            .apply()
    }

    @JvmStatic
    fun getShowAutoReplyTutorial(): Boolean {
        return getDefaultSharedPreferences().getBoolean(
            PREF_SHOW_AUTO_REPLY_TUTORIAL,
            true
        )
    }

    fun setNotShowAutoReplyTutorial() {
        getDefaultSharedPreferences().edit()
            .putBoolean(PREF_SHOW_AUTO_REPLY_TUTORIAL, false)
            .apply()
    }

    fun getShowSwitchConversationMode(): Boolean {
        return getDefaultSharedPreferences().getBoolean(
            PREF_SHOW_SWITCH_CONVERSATION_MODE_DIALOG,
            true
        )
    }

    fun setNotShowSwitchConversationMode() {
        getDefaultSharedPreferences()
            .edit()
            .putBoolean(PREF_SHOW_SWITCH_CONVERSATION_MODE_DIALOG, false)
            .apply()
    }

    /**
     * Items become strings through toStringList, then Gson turns that list into a JSON array text
     * such as ["a","b"] for storage.
     */
    fun setPersonalizeToolbar(actions: List<PersonalizeToolbarHelper.Item>) {
        val serializeString = actions.toStringList()
        val serializeToStringList = Gson().toJson(serializeString)
        getDefaultSharedPreferences()
            .edit()
            .putString(PREF_PERSONALIZE_TOOLBAR_ACTIONS, serializeToStringList)
            .apply()
    }

    @JvmStatic
    fun getPersonalizeToolbar(): List<PersonalizeToolbarHelper.Item> {
        val preferenceString = getDefaultSharedPreferences().getString(
            PREF_PERSONALIZE_TOOLBAR_ACTIONS,
            "[]"
        )

        // A parameterized TypeToken is needed because List<String> loses its element type at
        // runtime, so Gson is told explicitly to build an ArrayList of String.
        val serializeType =
            TypeToken.getParameterized(ArrayList::class.java, String::class.java).type
        // With no stored entry the fallback "[]" parses to an empty list; if Gson returns null
        // instead of a list, requireNonNull throws NullPointerException rather than yielding an
        // empty toolbar.
        val serializeString = Objects.requireNonNull(
            Gson().fromJson<List<String>>(
                preferenceString,
                serializeType
            )
        )
        return serializeString.toItemList()
    }

    @JvmStatic
    fun getLeaveOrNextAfterAction(): String? {
        return getDefaultSharedPreferences().getString(
            PREF_ACTION_AFTER_DELETE_OR_ARCHIVE,
            PREF_ACTION_OPEN_NEXT
        )
    }

    /**
     * With no stored entry this returns the preference value of ThemeUtil.Option.SYSTEM.
     */
    fun getDarkModeSettings(): String? {
        return getDefaultSharedPreferences().getString(
            PREF_DARK_MODE_SETTINGS,
            ThemeUtil.Option.SYSTEM.preferenceValue
        )
    }

    /**
     * Modify or add a list to the shared preferences with the specified key.
     * please register the onSharedPreferenceChangeListener if you want to listen the changes.
     *
     */
    fun <T> putList(key: String, value: List<T>) {
        // Storage format is decided by the putList extension on the editor; getList must read with
        // the same key and a matching class.
        val editor = getDefaultSharedPreferences().edit()
        editor.putList(key, value).apply()
    }

    fun <T> getList(key: String, clazz: Class<T>): List<T> {
        return getDefaultSharedPreferences().getList(key, clazz)
    }

    /**
     * Parsed form of PREF_DEFAULT_CALENDAR produced by getDefaultCalendar.
     */
    enum class PreferenceCalendarType {
        SynoCalendar, LocalCalendar;

        fun isForSynoCalendar(): Boolean {
            return this == SynoCalendar
        }
    }
}
