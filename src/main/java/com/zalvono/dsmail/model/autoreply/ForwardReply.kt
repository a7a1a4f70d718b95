/*
 * Holds mail forwarding and auto-reply settings, with reply times as Unix epoch seconds and
 * NO_TIME meaning unset. It is built from a ForwardReplyGetVo or from an AutoReplyDisplay plus
 * forwarding values, and toAutoReplyDisplay maps back, filling default dates and texts. Private
 * getters turn unset bounds into open ones, so isApplied and the summary compare with the current
 * time directly.
 */
package com.zalvono.dsmail.model.autoreply

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.toAutoReplyEndOfDate
import com.zalvono.dsmail.ext.toCurrentEpochSecond
import com.zalvono.dsmail.net.vos.response.autoreply.ForwardReplyGetVo
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.AutoReplyDisplay
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

data class ForwardReply(
    val forwardEnable: Boolean,
    val forwardAddress: String,
    val forwardKeepCopy: Boolean,
    val replyEnable: Boolean,
    /**
     * Replying begin time.
     * Use Unix's epoch seconds, use 0 for no setting.
     */
    val replyBeginTime: Long,
    val replyEndTime: Long,
    val subject: String,
    val message: String
) {
    /**
     * Copies the response fields positionally; forwardAddr and keepCopy feed forwardAddress and
     * forwardKeepCopy.
     */
    constructor(vo: ForwardReplyGetVo) : this(
        vo.forwardEnable,
        vo.forwardAddr,
        vo.keepCopy,
        vo.replyEnable,
        vo.replyBeginTime,
        vo.replyEndTime,
        vo.subject,
        vo.message
    )

    /**
     * Unchecked dates become NO_TIME even when a date is shown, so they are not saved; the !!
     * requires toCurrentEpochSecond to return a value for both dates.
     */
    constructor(
        autoReplyDisplay: AutoReplyDisplay,
        forwardEnable: Boolean,
        forwardAddress: String,
        forwardKeepCopy: Boolean
    ) : this(
        forwardEnable,
        forwardAddress,
        forwardKeepCopy,
        autoReplyDisplay.replyEnable,
        autoReplyDisplay.beginDateTime.toCurrentEpochSecond()!!
            .takeIf { autoReplyDisplay.isBeginChecked } ?: NO_TIME,
        autoReplyDisplay.endDateTime.toCurrentEpochSecond()!!
            .takeIf { autoReplyDisplay.isEndChecked } ?: NO_TIME,
        autoReplyDisplay.subject,
        autoReplyDisplay.message
    )

    fun toPreferenceSummaryString(
        context: Context,
        formatDate: (LocalDate) -> String = { DateTimeUtilities.getDateString(it) }
    ): String {
        val now = Instant.now().epochSecond
        // Unset bounds compare as Long.MIN_VALUE and Long.MAX_VALUE, so they never count as not
        // begun or ended.
        val hasNotBegan = comparableBeginTime > now
        val hasAlreadyEnded = comparableEndTime < now

        // Cases apply in order: disabled, ended, not begun, custom end, else on; an enabled reply
        // beginning tomorrow with no end yields the start-from text.
        return when {
            !replyEnable -> context.getString(R.string.str_off)
            hasAlreadyEnded -> context.getString(R.string.str_expired)
            hasNotBegan -> context.getString(R.string.auto_reply_start_from, formatDate(replyBeginDate))
            withCustomEndTime -> context.getString(R.string.auto_reply_end_by, formatDate(replyEndDate))
            else -> context.getString(R.string.str_on)
        }
    }

    fun toAutoReplyDisplay(): AutoReplyDisplay {
        val context = App.getContext()
        val zoneId = ZoneId.systemDefault()

        // Unset dates show as a default window from the start of today to the end of tomorrow, as
        // given by toAutoReplyEndOfDate.
        val todayBegin = LocalDate.now().atStartOfDay()
        val tomorrowEnd = todayBegin.plusDays(1).toAutoReplyEndOfDate()

        val beginTime = todayBegin.takeUnless { withCustomBeginTime }
            ?: DateTimeUtilities.getLocalDateTime(replyBeginTime, zoneId)
        val endTime = tomorrowEnd.takeUnless { withCustomEndTime }
            ?: DateTimeUtilities.getLocalDateTime(replyEndTime, zoneId)
        // Only custom times reach the summary, so the default window reads as the forever text
        // rather than as dates.
        val timeSummary = toTimeSummaryString(
            beginDateTime = beginTime.takeIf { withCustomBeginTime },
            endDateTime = endTime.takeIf { withCustomEndTime }
        )

        // Empty texts show the default resource strings; the stored values stay empty.
        val effectSubject = subject.ifEmpty {
            context.getString(R.string.auto_reply_subject_default)
        }

        val effectMessage = message.ifEmpty {
            context.getString(R.string.auto_reply_message_default)
        }

        return AutoReplyDisplay(
            replyEnable, beginTime, withCustomBeginTime, endTime, withCustomEndTime,
            timeSummary, effectSubject, effectMessage
        )
    }

    /**
     * LocalDate.MIN and MAX stand in for unset times; the summary only formats a date after its
     * custom time matched a branch.
     */
    private val replyBeginDate: LocalDate
        get() = if (replyBeginTime == NO_TIME) LocalDate.MIN
        else DateTimeUtilities.getLocalDate(replyBeginTime, ZoneId.systemDefault())

    private val replyEndDate: LocalDate
        get() = if (replyEndTime == NO_TIME) LocalDate.MAX
        else DateTimeUtilities.getLocalDate(replyEndTime, ZoneId.systemDefault())

    private val withCustomBeginTime: Boolean
        get() = replyBeginTime != NO_TIME

    private val withCustomEndTime: Boolean
        get() = replyEndTime != NO_TIME

    private val comparableBeginTime: Long
        get() = if (withCustomBeginTime) replyBeginTime else Long.MIN_VALUE

    private val comparableEndTime: Long
        get() = if (withCustomEndTime) replyEndTime else Long.MAX_VALUE

    /**
     * Same timing checks as the summary: true only while enabled and now lies within the begin and
     * end bounds, inclusive.
     */
    fun isApplied(): Boolean {
        val now = Instant.now().epochSecond
        val hasAlreadyEnded = comparableEndTime < now
        val hasNotBegan = comparableBeginTime > now

        return replyEnable && !hasAlreadyEnded && !hasNotBegan
    }

    companion object {
        /**
         * Zero doubles as the unset marker, so epoch second 0 cannot be stored as a real time.
         */
        const val NO_TIME = 0L

        val DEFAULT = ForwardReply(false, "", false, false, NO_TIME, NO_TIME, "", "")

        /**
         * Picks one of four summaries by which dates are given; a null date-time means that bound
         * is open.
         */
        fun toTimeSummaryString(beginDateTime: LocalDateTime?, endDateTime: LocalDateTime?): String {
            val context = App.getContext()
            val beginDate = beginDateTime?.toLocalDate()
            val endDate = endDateTime?.toLocalDate()

            return when {
                beginDate != null && endDate != null ->
                    context.getString(
                        R.string.auto_reply_summary_between,
                        DateTimeUtilities.getDateString(beginDate, true),
                        DateTimeUtilities.getDateString(endDate, true)
                    )
                beginDate != null -> context.getString(
                    R.string.auto_reply_summary_from,
                    DateTimeUtilities.getDateString(beginDate, true)
                )
                endDate != null -> context.getString(
                    R.string.auto_reply_summary_until,
                    DateTimeUtilities.getDateString(endDate, true)
                )
                else -> context.getString(R.string.auto_reply_summary_forever)
            }
        }
    }
}
