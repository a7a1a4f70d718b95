/*
 * Holds a calendar event's repeat rule as raw strings that Gson maps from JSON, with enums that
 * decode those strings and turn them into localized text. The write path runs through Builder,
 * which stores typed enums, clears the fields that do not apply to the chosen type, and writes
 * each enum's value string back out. The read path runs through the computed properties, which map
 * each raw string back to an enum, and then into the summary extensions, which join interval,
 * weekday or month detail and end text. Every text method reads resources through
 * App.getContext(), so that context must be available when they are called.
 */
package com.zalvono.dsmail.model.calendar.data

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getQuantityString
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.getWeekDayString
import com.zalvono.dsmail.ext.getWeekIndexString
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Collections
import java.util.Locale

/**
 * Fields keep the wire strings; the typed getters below decode them on each access. interval
 * defaults to -1 when it is unset.
 */
data class CalendarEventRepeatSetting(
    @SerializedName("type")
    val typeRaw: String = "",
    val interval: Long = -1,
    @SerializedName("weekday")
    val weekdayRaw: List<String> = emptyList(),
    @SerializedName("week_start_day")
    val weekStartDayRaw: String = "",
    @SerializedName("month_option")
    val monthOptionRaw: String = "",
    val end: End = End(),
) {
    /**
     * Each value string is compared with typeRaw. UNKNOWN has an empty value, so it also matches
     * the default typeRaw.
     */
    enum class Type(val value: String) {
        DAY("day"),
        WEEK("week"),
        MONTH("month"),
        YEAR("year"),
        UNKNOWN(""),
        ;

        /**
         * Any type without its own string, which is only UNKNOWN, returns the "none" text.
         */
        fun toOptionDescription(): String {
            val context = App.getContext()
            return when (this) {
                DAY -> context.getString(R.string.repeat_every_day)
                WEEK -> context.getString(R.string.repeat_every_week)
                MONTH -> context.getString(R.string.repeat_every_month)
                YEAR -> context.getString(R.string.repeat_every_year)
                else -> context.getString(R.string.str_none)
            }
        }

        /**
         * count only selects the plural form; UNKNOWN gives an empty string.
         */
        fun toUnitDescription(count: Int): String {
            val context = App.getContext()
            return when (this) {
                DAY -> context.getQuantityString(R.plurals.repeat_unit_day, count)
                WEEK -> context.getQuantityString(R.plurals.repeat_unit_week, count)
                MONTH -> context.getQuantityString(R.plurals.repeat_unit_month, count)
                YEAR -> context.getQuantityString(R.plurals.repeat_unit_year, count)
                else -> ""
            }
        }

        /**
         * The interval is used twice: as an Int to pick the plural form and as a string to fill
         * it. For example, WEEK with interval 3 picks the form for 3 and inserts "3". For UNKNOWN,
         * showNoneString chooses between the "none" text and an empty string.
         */
        fun toSummary(interval: Long, showNoneString: Boolean): String {
            val count = interval.toInt()
            val intervalString = interval.toString()
            val context = App.getContext()
            return when (this) {
                DAY -> context.getQuantityString(R.plurals.repeat_every_day, count, intervalString)
                WEEK -> context.getQuantityString(R.plurals.repeat_every_week, count, intervalString)
                MONTH -> context.getQuantityString(R.plurals.repeat_every_month, count, intervalString)
                YEAR -> context.getQuantityString(R.plurals.repeat_every_year, count, intervalString)
                else -> if (showNoneString) {
                    context.getString(R.string.str_none)
                } else {
                    ""
                }
            }
        }
    }

    /**
     * Declaration order runs MONDAY to SUNDAY and then UNKNOWN; toSummary relies on these ordinals
     * when it rotates the week.
     */
    enum class Weekday(val value: String) {
        MONDAY("monday"),
        TUESDAY("tuesday"),
        WEDNESDAY("wednesday"),
        THURSDAY("thursday"),
        FRIDAY("friday"),
        SATURDAY("saturday"),
        SUNDAY("sunday"),
        UNKNOWN("")
        ;

        companion object {
            /**
             * Gives the full day name in the default locale; UNKNOWN gives an empty string.
             */
            fun Weekday.toDisplayName(): String {
                return toDayOfWeek()?.getDisplayName(TextStyle.FULL, Locale.getDefault()) ?: ""
            }

            private fun Weekday.toDayOfWeek(): DayOfWeek? {
                return when (this) {
                    SUNDAY -> DayOfWeek.SUNDAY
                    MONDAY -> DayOfWeek.MONDAY
                    TUESDAY -> DayOfWeek.TUESDAY
                    WEDNESDAY -> DayOfWeek.WEDNESDAY
                    THURSDAY -> DayOfWeek.THURSDAY
                    FRIDAY -> DayOfWeek.FRIDAY
                    SATURDAY -> DayOfWeek.SATURDAY
                    UNKNOWN -> null
                }
            }

            /**
             * The mapping covers every DayOfWeek, so it never returns UNKNOWN.
             */
            fun fromDayOfWeek(dayOfWeek: DayOfWeek): Weekday {
                return when (dayOfWeek) {
                    DayOfWeek.SUNDAY -> SUNDAY
                    DayOfWeek.MONDAY -> MONDAY
                    DayOfWeek.TUESDAY -> TUESDAY
                    DayOfWeek.WEDNESDAY -> WEDNESDAY
                    DayOfWeek.THURSDAY -> THURSDAY
                    DayOfWeek.FRIDAY -> FRIDAY
                    DayOfWeek.SATURDAY -> SATURDAY
                }
            }
        }
    }

    /**
     * DAY_OF_WEEK is the only option that adds text to a summary and makes a monthly rule count as
     * custom.
     */
    enum class MonthOption(val value: String) {
        DAY_OF_MONTH("day_of_month"),
        DAY_OF_WEEK("day_of_week"),
        UNKNOWN(""),
        ;
    }

    /**
     * Which of count and date applies depends on typeRaw: count for COUNT and date for DATE.
     */
    data class End(
        @SerializedName("type")
        val typeRaw: String = "",
        val count: Long = 0,
        val date: Long = 0,
    ) {

        enum class EndType(val value: String) {
            NEVER("never"),
            COUNT("count"),
            DATE("date"),
            UNKNOWN(""),
            ;
        }

        /**
         * Searched anew on each access; any string without a matching value gives UNKNOWN.
         */
        val endType: EndType
            get() {
                return EndType.entries.find { it.value == typeRaw } ?: EndType.UNKNOWN
            }

        /**
         * A date equal to the sentinel means no end date was stored, so the result is null instead
         * of a converted time.
         */
        fun getDateTime(zoneId: ZoneId): LocalDateTime? {
            return if (date != DEFAULT_END_DATE_EPOCH) {
                DateTimeUtilities.getLocalDateTime(date, zoneId)
            } else {
                null
            }
        }

        companion object {
            /**
             * A sentinel meaning "no end date" that getDateTime checks for.
             */
            const val DEFAULT_END_DATE_EPOCH = 0L

            /**
             * NEVER returns text only when showNever is true, and UNKNOWN always returns an empty
             * string.
             */
            fun End.toSummary(zoneId: ZoneId, showNever: Boolean = true): String {
                val context = App.getContext()
                return when (endType) {
                    EndType.NEVER -> {
                        if (showNever) {
                            context.getString(R.string.repeat_never)
                        } else {
                            ""
                        }
                    }
                    EndType.COUNT -> {
                        context.getReplacedString(R.string.repeat_n_times, count.toString())
                    }
                    EndType.DATE -> {
                        val dateTime = getDateTime(zoneId)
                        // With the sentinel date, getDateTime gives null, so LocalDate.MIN is
                        // formatted instead.
                        val localDate = dateTime?.toLocalDate() ?: LocalDate.MIN
                        val dateString = DateTimeUtilities.getDateString(localDate, true)
                        context.getReplacedString(R.string.repeat_until_date, dateString)
                    }
                    else -> ""
                }
            }
        }
    }

    /**
     * Every setter returns the same builder, so calls can be chained. setType must receive a known
     * type before build(), or build() throws.
     */
    class Builder {
        private var typeSetting: Type = Type.UNKNOWN
        private var intervalSetting: Long = -1
        private var weekdaySetting: List<Weekday> = emptyList()
        private var weekStartDaySetting: Weekday = Weekday.UNKNOWN
        private var monthOptionSetting: MonthOption = MonthOption.UNKNOWN
        /**
         * The end defaults to NEVER, so a builder without setEnd yields a rule that never stops.
         */
        private var endSetting: End = End(
            typeRaw = End.EndType.NEVER.value,
            count = 0,
            date = 0,
        )

        fun setType(type: Type) = apply { typeSetting = type }

        fun setInterval(interval: Long) = apply { intervalSetting = interval }

        fun setWeekday(weekday: List<Weekday>) = apply { weekdaySetting = weekday }

        fun setWeekStartDay(weekStartDay: Weekday) = apply { weekStartDaySetting = weekStartDay }

        fun setMonthOption(monthOption: MonthOption) = apply { monthOptionSetting = monthOption }

        fun setEnd(end: End) = apply { endSetting = end }

        /**
         * clearUnrelatedTypeValue changes the builder's own fields. A second build after switching
         * the type therefore sees the cleared values; for example, building as DAY and then as
         * WEEK yields an empty weekday list.
         */
        fun build(): CalendarEventRepeatSetting {
            clearUnrelatedTypeValue()
            return CalendarEventRepeatSetting(
                typeRaw = typeSetting.value,
                interval = intervalSetting,
                weekdayRaw = weekdaySetting.map { it.value },
                weekStartDayRaw = weekStartDaySetting.value,
                monthOptionRaw = monthOptionSetting.value,
                end = endSetting,
            )
        }

        /**
         * WEEK keeps its weekdays and week start day, MONTH keeps its month option, and DAY and
         * YEAR clear all three. The interval and end are never touched.
         */
        private fun clearUnrelatedTypeValue() {
            when (typeSetting) {
                Type.DAY -> {
                    weekdaySetting = emptyList()
                    weekStartDaySetting = Weekday.UNKNOWN
                    monthOptionSetting = MonthOption.UNKNOWN
                }
                Type.WEEK -> {
                    monthOptionSetting = MonthOption.UNKNOWN
                }
                Type.MONTH -> {
                    weekdaySetting = emptyList()
                    weekStartDaySetting = Weekday.UNKNOWN
                }
                Type.YEAR -> {
                    weekdaySetting = emptyList()
                    weekStartDaySetting = Weekday.UNKNOWN
                    monthOptionSetting = MonthOption.UNKNOWN
                }
                else -> throw IllegalStateException("Type should not UNKNOWN when built")
            }
        }
    }

    val type: Type
        get() = Type.entries.find { it.value == typeRaw } ?: Type.UNKNOWN

    val weekStartDay: Weekday
        get() = Weekday.entries.find { it.value == weekStartDayRaw } ?: Weekday.UNKNOWN

    /**
     * Each raw entry is decoded separately. Unrecognized entries stay in place as UNKNOWN, so the
     * list is always the same size as weekdayRaw.
     */
    val weekday: List<Weekday>
        get() = weekdayRaw.map {
            Weekday.entries.find { weekday ->
                weekday.value == it
            } ?: Weekday.UNKNOWN
        }

    val monthOption: MonthOption
        get() = MonthOption.entries.find { it.value == monthOptionRaw } ?: MonthOption.UNKNOWN

    companion object {
        /**
         * The end summary is built with showNever set to false, so a NEVER end adds nothing and no
         * trailing comma appears.
         */
        fun CalendarEventRepeatSetting.toSummaryWithEnd(
            eventDateTime: LocalDateTime,
            zoneId: ZoneId,
            showNoneString: Boolean,
        ): String {
            val beforeEndSummary = toSummary(eventDateTime, showNoneString)
            // with(End) brings the companion's End.toSummary extension into scope.
            val endSummary = with(End) { end.toSummary(zoneId, false) }
            var endText = ""
            if (endSummary.isNotEmpty()) {
                endText = ", $endSummary"
            }
            return beforeEndSummary + endText
        }

        fun CalendarEventRepeatSetting.toSummary(
            eventDateTime: LocalDateTime,
            showNoneString: Boolean = true,
            forceShowExtra: Boolean = false,
        ): String {
            val context = App.getContext()
            val intervalSummary = type.toSummary(interval, showNoneString)
            // The extra detail appears only when the rule differs from the plain default for this
            // event, or when the caller forces it.
            val editCustomType = isEditCustomType(eventDateTime)
            var typeExtra = ""
            if (editCustomType || forceShowExtra) {
                val typeExtraStr = when (type) {
                    Type.WEEK -> {
                        // Weekdays ordered so that the configured week start day comes first
                        val weekdayOrdering =
                            Weekday.entries.filter { it != Weekday.UNKNOWN }.toMutableList().apply {
                                // Rotating by minus the start day's ordinal moves that day to
                                // index 0. SUNDAY (ordinal 6) gives SUNDAY, MONDAY, and so on.
                                // UNKNOWN has ordinal 7, and a rotation by -7 over 7 days changes
                                // nothing, so Monday stays first.
                                Collections.rotate(this, -weekStartDay.ordinal)
                            }
                        // UNKNOWN days are dropped, the rest are sorted by their position in the
                        // rotated week, and the names are joined with the default ", " separator.
                        val weekdaySummary =
                            weekday.filter { it != Weekday.UNKNOWN }
                                .sortedBy { weekdayOrdering.indexOf(it) }
                                .joinToString(
                                    transform = { weekday -> with(Weekday) { weekday.toDisplayName() } },
                                )
                        if (weekdaySummary.isNotEmpty()) {
                            context.getReplacedString(R.string.repeat_on, weekdaySummary)
                        } else {
                            ""
                        }
                    }
                    Type.MONTH -> {
                        when (monthOption) {
                            // Repeating on the same day of the month needs no extra text.
                            MonthOption.DAY_OF_MONTH -> ""
                            // The week index and weekday come from eventDateTime itself, not from
                            // stored fields.
                            MonthOption.DAY_OF_WEEK -> context.getReplacedString(
                                R.string.repeat_on_nth_weekday,
                                eventDateTime.getWeekIndexString(context),
                                eventDateTime.getWeekDayString(),
                            )
                            else -> ""
                        }
                    }
                    else -> {
                        ""
                    }
                }
                if (typeExtraStr.isNotEmpty()) {
                    typeExtra = ", $typeExtraStr"
                }
            }
            return intervalSummary + typeExtra
        }

        /**
         * Decides whether a rule goes beyond the default repeat for its type. Any interval above 1
         * is custom. An interval of 1, 0 or -1 falls through to the checks by type.
         */
        fun CalendarEventRepeatSetting.isEditCustomType(eventDateTime: LocalDateTime): Boolean {
            if (interval > 1) return true
            return when (type) {
                Type.DAY, Type.YEAR -> false
                // For an event on a Tuesday with interval 1, [TUESDAY] is the default and returns
                // false, [TUESDAY, THURSDAY] returns true, and an empty list returns false.
                Type.WEEK -> {
                    val weekday = weekday
                    val item = weekday.getOrNull(0)
                    when {
                        weekday.isEmpty() -> false
                        weekday.size != 1 -> true
                        item != Weekday.fromDayOfWeek(eventDateTime.dayOfWeek) -> true
                        else -> false
                    }
                }
                // A monthly rule is custom only when it repeats on a weekday, not on a day of the
                // month.
                Type.MONTH -> monthOption == MonthOption.DAY_OF_WEEK
                else -> false
            }
        }
    }
}
