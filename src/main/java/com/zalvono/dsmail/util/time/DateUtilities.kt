/*
 * Formats, compares and shifts dates in the default time zone and locale, mainly to show message
 * times. Locale-aware output goes through getSdfByBestDateTimePattern, which turns a field
 * skeleton into a locale-ordered pattern and caches one SimpleDateFormat per skeleton in
 * object-wide state that is rebuilt when the default locale changes. getBriefDateTimeText picks a
 * formatter by comparing the message with today and yesterday. The shift and modify helpers copy a
 * Date into a fresh Calendar, change fields and return a new Date.
 */
package com.zalvono.dsmail.util.time

import android.content.Context
import android.text.format.DateFormat
import com.zalvono.dsmail.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object DateUtilities {

    /**
     * Hour is read as the 24-hour HOUR_OF_DAY by modifiedTime, so it runs 0..23; the defaults
     * below give a 9:00 to 10:00 span.
     */
    class TimeOfDay(var hour: Int, var minute: Int)

    const val DEFAULT_START_HOUR = 9
    const val DEFAULT_END_HOUR = 10

    val DEFAULT_START_TIME = TimeOfDay(DEFAULT_START_HOUR, 0)

    val DEFAULT_END_TIME = TimeOfDay(DEFAULT_END_HOUR, 0)

    val ALL_DAY_START_TIME = TimeOfDay(0, 0)

    val ALL_DAY_END_TIME = TimeOfDay(23, 59)

    @JvmStatic
    val nowTimestampString: String
        get() = getTimestampString(Date())

    val currentDateWithoutMinutes: Date
        get() {
            // Keeps the current hour in the default zone, e.g. 14:37:12.500 becomes 14:00:00.000.
            val cal = Calendar.getInstance()

            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            return cal.time
        }

    val today: Date
        get() {
            val today = Calendar.getInstance()
            setWithTimeAtStartOfDay(today)
            return today.time
        }

    private var previousLocale: Locale? = null
    private val sdfBestDateTimePatternCache = HashMap<String, SimpleDateFormat>()

    /**
     * Input is seconds since the epoch, e.g. 1700 becomes 1,700,000 ms; the locale only picks the
     * calendar and does not change the instant.
     */
    @JvmStatic
    fun convertTimestampToDate(timestamp: Long): Date {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = TimeUnit.SECONDS.toMillis(timestamp)
        return calendar.time
    }

    fun getTimeString(dateTime: Date): String {
        return getSdfByBestDateTimePattern("HHmm").format(dateTime)
    }

    private fun getDateString(dateTime: Date): String {
        return getSdfByBestDateTimePattern("MMMdd").format(dateTime)
    }

    fun getDateStringWithYear(dateTime: Date): String {
        return getSdfByBestDateTimePattern("yyyyMMdd").format(dateTime)
    }

    private fun getDateTimeStringWithYear(context: Context, dateTime: Date): String {
        // The skeleton chooses HH or hh from the device 24-hour setting; getBestDateTimePattern
        // then supplies the locale's field order, separators and any AM/PM marker.
        return getSdfByBestDateTimePattern(if (DateFormat.is24HourFormat(context)) "yyyyMMddHHmm" else "yyyyMMddhhmm")
            .format(dateTime)
    }

    fun getDetailedDateTimeString(context: Context, dateTime: Date): String {
        return getSdfByBestDateTimePattern(if (DateFormat.is24HourFormat(context)) "yyyyMMddHHmmss" else "yyyyMMddhhmmss")
            .format(dateTime)
    }

    @Suppress("unused")
    @JvmStatic
    fun getScheduleSendDateTimeString(context: Context, dateTime: Date): String {
        return getDateTimeStringWithYear(context, dateTime)
    }

    // Formats are cached per skeleton; the cache is reset when the default locale changes
    private fun getSdfByBestDateTimePattern(skeleton: String): SimpleDateFormat {
        // Formats built for an old locale would keep its month names and field order, so the whole
        // cache is dropped on a locale switch.
        if (Locale.getDefault() != previousLocale) {
            previousLocale = Locale.getDefault()
            sdfBestDateTimePatternCache.clear()
        }

        // On a miss the pattern is derived for the now-current locale, and the new formatter is
        // stored under the skeleton.
        return sdfBestDateTimePatternCache[skeleton] ?: DateFormat.getBestDateTimePattern(previousLocale, skeleton).let {
            SimpleDateFormat(it, previousLocale).also { sdf ->
                sdfBestDateTimePatternCache[skeleton] = sdf
            }
        }
    }

    // Short text for a message time: time, yesterday, date, or date with year
    fun getBriefDateTimeText(context: Context?, messageTime: Date): String {
        val msgCalendar = Calendar.getInstance()
        msgCalendar.time = messageTime

        val todayCalendar = Calendar.getInstance()
        val yesterdayCalendar = Calendar.getInstance()
        yesterdayCalendar.add(Calendar.DATE, -1)

        // Checks run in this order, and with a null context a message from yesterday falls through
        // to the year test; on a year's first day yesterday lies in the previous year, so it shows
        // the date with year.
        val dateString: String = if (isSameDay(msgCalendar, todayCalendar)) {
            // Mail date is today, show time only
            getTimeString(messageTime)
        } else if (isSameDay(msgCalendar, yesterdayCalendar) && null != context) {
            // Mail date is yesterday, show Yesterday
            context.getString(R.string.date_yesterday)
        } else if (isSameYear(msgCalendar, todayCalendar)) {
            // else if same year, show MMM dd
            getDateString(messageTime)
        } else {
            // else show yyyyMMdd
            getDateStringWithYear(messageTime)
        }

        return dateString
    }

    fun getDateShiftByMonth(dateTime: Date, month: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = dateTime
        // Calendar.add clamps to the month's last day, so the 31st plus one month into a 30-day
        // month gives the 30th.
        calendar.add(Calendar.MONTH, month)

        return calendar.time
    }

    @JvmStatic
    fun getDateShiftByDate(dateTime: Date, date: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = dateTime
        calendar.add(Calendar.DATE, date)

        return calendar.time
    }

    fun getDateShiftByHour(dateTime: Date, hour: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = dateTime
        calendar.add(Calendar.HOUR, hour)

        return calendar.time
    }

    fun modifiedDate(originalDateTime: Date, newDate: Date): Date {
        val cal2 = Calendar.getInstance()
        cal2.time = newDate

        val newYear = cal2[Calendar.YEAR]
        val newMonth = cal2[Calendar.MONTH]
        val newDay = cal2[Calendar.DATE]

        val cal1 = Calendar.getInstance()
        cal1.time = originalDateTime
        // Sets year, month and day of month from newDate while the time of day from
        // originalDateTime is kept.
        cal1[newYear, newMonth] = newDay
        return cal1.time
    }

    fun modifiedTime(dateTime: Date, time: TimeOfDay): Date {
        val newDateTime = Calendar.getInstance()
        newDateTime.time = dateTime

        newDateTime[Calendar.HOUR_OF_DAY] = time.hour
        newDateTime[Calendar.MINUTE] = time.minute
        return newDateTime.time
    }

    /**
     * Compares year first, then day of year, each field read in its own calendar's time zone.
     */
    fun isSameDay(cal1: Calendar, cal2: Calendar) = isSameYear(cal1, cal2)
            && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]

    fun isSameYear(cal1: Calendar, cal2: Calendar) = cal1[Calendar.YEAR] == cal2[Calendar.YEAR]

    fun setWithTimeAtStartOfDay(cal: Calendar) {
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
    }

    @JvmStatic
    fun getTimestampString(date: Date): String {
        // An English locale with a fixed pattern gives ASCII digits and 24-hour time that sort as
        // text; a new formatter is made on each call rather than taken from the cache.
        val sdfSimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
        return sdfSimpleDateFormat.format(date)
    }
}
