/*
 * Formats dates for the mail UI and shifts or rebuilds Date values through java.util.Calendar.
 * Every formatting function goes through getSdfByBestDateTimePattern, which turns a field skeleton
 * into a SimpleDateFormat for the current locale. It keeps these formats in one map shared by the
 * whole object, so all formatting methods share that cache and the remembered locale. The calendar
 * helpers work on fresh Calendar instances in the default time zone and locale, and TimeOfDay
 * carries the hour and minute that modifiedTime applies.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.text.format.DateFormat
import com.zalvono.dsmail.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic

object DateUtilities {
    class TimeOfDay(var hour: Int, var minute: Int)

    val DEFAULT_START_TIME = TimeOfDay(8, 0)
    val DEFAULT_END_TIME = TimeOfDay(9, 0)
    val ALL_DAY_START_TIME = TimeOfDay(0, 0)
    val ALL_DAY_END_TIME = TimeOfDay(23, 59)

    private var previousLocale: Locale? = null
    private val sdfBestDateTimePatternCache = HashMap<String, SimpleDateFormat>()

    @JvmStatic
    val nowTimestampString: String
        get() = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())

    val today: Date
        get() {
            val cal = Calendar.getInstance()
            setWithTimeAtStartOfDay(cal)
            return cal.time
        }

    val currentDateWithoutMinutes: Date
        get() {
            // Only minutes and smaller fields are cleared, so 14:37:12.345 becomes 14:00:00.000 on
            // the same day.
            val cal = Calendar.getInstance()
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

    @JvmStatic
    fun convertTimestampToDate(time: Long): Date {
        val calendar = Calendar.getInstance(Locale.ENGLISH).apply {
            // The input is in seconds, so 1 becomes 1000 ms; the locale passed to getInstance does
            // not change the instant.
            timeInMillis = time * 1000L
        }
        return calendar.time
    }

    fun getTimeString(date: Date): String = getSdfByBestDateTimePattern("HHmm").format(date)

    private fun getDateString(date: Date): String = getSdfByBestDateTimePattern("MMMdd").format(date)

    fun getDateStringWithYear(date: Date): String = getSdfByBestDateTimePattern("yyyyMMdd").format(date)

    fun getDetailedDateTimeString(context: Context, date: Date): String {
        val is24HourFormat = DateFormat.is24HourFormat(context)
        // The lowercase hh skeleton asks the locale for a 12-hour pattern and HH asks for a
        // 24-hour one, following the device setting.
        val bestDateTimePattern = if (is24HourFormat) "yyyyMMddHHmmss" else "yyyyMMddhhmmss"
        return getSdfByBestDateTimePattern(bestDateTimePattern).format(date)
    }

    fun getScheduleSendDateTimeString(context: Context, date: Date): String {
        val is24HourFormat = DateFormat.is24HourFormat(context)
        val bestDateTimePattern = if (is24HourFormat) "yyyyMMddHHmm" else "yyyyMMddhhmm"
        return getSdfByBestDateTimePattern(bestDateTimePattern).format(date)
    }

    // Formats are cached per skeleton and the cache is dropped whenever the default locale changes
    private fun getSdfByBestDateTimePattern(skeleton: String): SimpleDateFormat {
        val defaultLocale = Locale.getDefault()
        // previousLocale starts as null, so the first call always takes this branch and fills it
        // in.
        if (defaultLocale != previousLocale) {
            previousLocale = Locale.getDefault()
            sdfBestDateTimePatternCache.clear()
        }
        var sdf = sdfBestDateTimePatternCache[skeleton]
        if (sdf == null) {
            val pattern = DateFormat.getBestDateTimePattern(previousLocale, skeleton)
            sdf = SimpleDateFormat(pattern, previousLocale)
            sdfBestDateTimePatternCache[skeleton] = sdf
        }
        return sdf
    }

    fun getBriefDateTimeText(context: Context?, date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)
        // Branches are tried in order: same day shows only the time; yesterday shows the string
        // resource, but only when a context is given; a date in the current year shows month and
        // day; anything older adds the year. On January 1, a date from December 31 is yesterday
        // but not in the same year, so without a context it shows the year.
        return when {
            isSameDay(cal, today) -> return getTimeString(date)
            isSameDay(cal, yesterday) && context != null -> context.getString(R.string.date_yesterday)
            isSameYear(cal, today) -> return getDateString(date)
            else -> return getDateStringWithYear(date)
        }
    }

    @JvmStatic
    fun getDateShiftByDate(date: Date, amount: Int): Date {
        val cal = Calendar.getInstance().apply {
            time = date
            add(Calendar.DATE, amount)
        }
        return cal.time
    }

    fun getDateShiftByHour(date: Date, amount: Int): Date {
        val cal = Calendar.getInstance().apply {
            time = date
            add(Calendar.HOUR, amount)
        }
        return cal.time
    }

    fun modifiedDate(dateOrigin: Date, dateNew: Date): Date {
        val calNew = Calendar.getInstance().apply {
            time = dateNew
        }
        val newYear = calNew[Calendar.YEAR]
        val newMonth = calNew[Calendar.MONTH]
        val newDay = calNew[Calendar.DAY_OF_MONTH]

        // Only year, month and day come from dateNew, and the time fields of dateOrigin are kept.
        // An origin at 10:30 and a new date at 18:00 on another day give that other day at 10:30.
        return Calendar.getInstance().apply {
            time = dateOrigin
            set(newYear, newMonth, newDay)
        }.time
    }

    fun modifiedTime(dateOrigin: Date, timeOfDay: TimeOfDay): Date {
        // Seconds and milliseconds of dateOrigin are left as they are, so 09:15:42 with
        // TimeOfDay(23, 59) gives 23:59:42 on the same day.
        return Calendar.getInstance().apply {
            time = dateOrigin
            set(Calendar.HOUR_OF_DAY, timeOfDay.hour)
            set(Calendar.MINUTE, timeOfDay.minute)
        }.time
    }

    fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return isSameYear(cal1, cal2) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    fun isSameYear(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    }

    fun setWithTimeAtStartOfDay(calendar: Calendar) {
        // HOUR_OF_DAY is used rather than HOUR so that an afternoon time also resets to midnight;
        // the calendar passed in is changed in place.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }
}
