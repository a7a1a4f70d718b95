/*
 * Resolves calendar color keys to color ints and display names, using lookup tables loaded from
 * string-array resources. setup fills the tables and the in-use key list. Until setup runs with an
 * Activity, every lookup falls through to parsing the key itself. Keys are matched
 * case-insensitively by uppercasing them in the English locale. Unknown or unparsable keys resolve
 * to 0.
 */
package com.zalvono.dsmail.model.calendar.data

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import java.util.Locale

object CalendarColorMap {
    /**
     * Current palette, keyed by uppercased color key; every color lookup consults it first.
     */
    private val CALENDAR_DISPLAY_COLOR_MAP = mutableMapOf<String, Int>()
    /**
     * Legacy palette for older calendar-item keys, consulted only when the current palette lacks
     * the key.
     */
    private val OLD_CALENDAR_ITEM_DISPLAY_COLOR_MAP = mutableMapOf<String, Int>()
    /**
     * Legacy palette for older event keys, consulted after the current palette.
     */
    private val OLD_EVENT_DISPLAY_COLOR_MAP = mutableMapOf<String, Int>()

    /**
     * Holds names for current and legacy event keys; a legacy event name replaces a current name
     * on the same key because it is put second.
     */
    private val CALENDAR_COLOR_NAME_MAP = mutableMapOf<String, String>()

    /**
     * Filled from CalendarPreferenceUtils by setup and by updateEventUsingColors.
     */
    private val EVENT_USING_COLOR_KEYS = mutableListOf<String>()

    /**
     * Rebuilt on every read, pairing each key with its name, or with the key itself when no name
     * is known.
     */
    val eventUsingColorKeyNames: List<Pair<String, String>>
        get() = EVENT_USING_COLOR_KEYS.map { it to getColorName(it) }

    fun setup(context: Context?) {
        // A null or non-Activity context leaves every table as it was.
        if (context !is Activity) return
        val colorKeys = context.resources.getStringArray(R.array.calendar_color_key).map { it.uppercase(Locale.ENGLISH) }
        val colorValues = context.resources.getStringArray(R.array.calendar_color_value).map {
            Color.parseColor(it)
        }
        val colorNames = context.resources.getStringArray(R.array.calendar_color_name)

        val oldCalendarItemColorKeys =
            context.resources.getStringArray(R.array.calendar_item_old_color_key).map { it.uppercase(Locale.ENGLISH) }
        val oldEventColorKeys =
            context.resources.getStringArray(R.array.calendar_event_old_color_key).map { it.uppercase(Locale.ENGLISH) }
        val oldCalendarItemColorValues =
            context.resources.getStringArray(R.array.calendar_item_old_color_value).map { Color.parseColor(it) }
        val oldEventColorValues =
            context.resources.getStringArray(R.array.calendar_event_old_color_value).map { Color.parseColor(it) }
        val oldEventColorNames =
            context.resources.getStringArray(R.array.calendar_event_old_color_name)

        with(CALENDAR_DISPLAY_COLOR_MAP) {
            clear()
            // zip pairs entries by index and drops the extras of the longer array, so keys and
            // values must keep the same order; a repeated key keeps its last value.
            putAll(colorKeys.zip(colorValues).toMap())
        }

        with(OLD_CALENDAR_ITEM_DISPLAY_COLOR_MAP) {
            clear()
            putAll(oldCalendarItemColorKeys.zip(oldCalendarItemColorValues).toMap())
        }

        with(OLD_EVENT_DISPLAY_COLOR_MAP) {
            clear()
            putAll(oldEventColorKeys.zip(oldEventColorValues).toMap())
        }

        with(CALENDAR_COLOR_NAME_MAP) {
            clear()
            putAll(colorKeys.zip(colorNames.toList()).toMap())
            putAll(oldEventColorKeys.zip(oldEventColorNames.toList()).toMap())
        }

        updateEventUsingColors()
    }

    fun updateEventUsingColors() {
        CalendarPreferenceUtils.getCalendarEventUsingColors().let {
            // Clearing before refilling keeps repeated calls from stacking up earlier contents.
            EVENT_USING_COLOR_KEYS.clear()
            EVENT_USING_COLOR_KEYS.addAll(it)
        }
    }

    /**
     * Example: "#ff0000" is missing from the table, so it is passed unchanged to parseColor and
     * yields 0xFFFF0000.
     */
    private fun getDisplayColor(colorKey: String) = CALENDAR_DISPLAY_COLOR_MAP[colorKey.uppercase(Locale.ENGLISH)]
        ?: parseColor(colorKey)

    @Deprecated("Could change to use [getDisplayColor] directly in future")
    fun getCalendarColor(colorKey: String) = if (CALENDAR_DISPLAY_COLOR_MAP.containsKey(colorKey.uppercase(Locale.ENGLISH))) {
        getDisplayColor(colorKey)
    } else {
        OLD_CALENDAR_ITEM_DISPLAY_COLOR_MAP[colorKey.uppercase(Locale.ENGLISH)]
            ?: parseColor(colorKey)
    }

    @Deprecated("Could change to use [getDisplayColor] directly in future")
    fun getEventColor(colorKey: String) = if (CALENDAR_DISPLAY_COLOR_MAP.containsKey(colorKey.uppercase(Locale.ENGLISH))) {
        getDisplayColor(colorKey)
    } else {
        OLD_EVENT_DISPLAY_COLOR_MAP[colorKey.uppercase(Locale.ENGLISH)]
            ?: parseColor(colorKey)
    }

    @Deprecated("Could change to use [getDisplayColor] directly in future")
    fun getColor(colorKey: String): Int {
        // Tables are tried in the order current, legacy item, legacy event, so a key present in
        // both legacy tables gets the item color.
        return when {
            CALENDAR_DISPLAY_COLOR_MAP.containsKey(colorKey.uppercase(Locale.ENGLISH)) -> getDisplayColor(colorKey)
            OLD_CALENDAR_ITEM_DISPLAY_COLOR_MAP.containsKey(colorKey.uppercase(Locale.ENGLISH)) -> getCalendarColor(colorKey)
            OLD_EVENT_DISPLAY_COLOR_MAP.containsKey(colorKey.uppercase(Locale.ENGLISH)) -> getEventColor(colorKey)
            else -> parseColor(colorKey)
        }
    }

    fun getColorName(colorKey: String): String {
        // Falls back to the key as given, in its original case.
        return CALENDAR_COLOR_NAME_MAP[colorKey.uppercase(Locale.ENGLISH)] ?: colorKey
    }

    // Falls back to 0 when the string is not a parsable color
    private fun parseColor(colorString: String): Int {
        return try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            0
        }
    }
}
