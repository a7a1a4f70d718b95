/*
 * Holds a calendar push payload that Gson fills from snake_case JSON keys, and turns the raw
 * fields into simple answers: whether the payload type is plain text, whether it is for an event,
 * and the alarm time in milliseconds.
 */
package com.zalvono.dsmail.model.push.vos

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class CalendarNotificationContentVo {

    @SerializedName("evt_id")
    var id: Long? = null
        private set

    @SerializedName("cal_type")
    private val calType: String? = null

    private val type: String? = null

    @SerializedName("ical_uid")
    var icalUid: String? = null
        private set

    @SerializedName("recurrence_id")
    val recurrenceId: String = ""

    @SerializedName("dtstart_utc")
    var epochSecondStart: Long = 0
        private set

    @SerializedName("dtend_utc")
    var epochSecondEnd: Long = 0
        private set

    @SerializedName("expected_alarm_epoch")
    private val expectedAlarmEpochSecond: Long = 0

    val expectedAlarmEpochMillis: Long
        get() = TimeUnit.SECONDS.toMillis(expectedAlarmEpochSecond)

    fun isEncryptedDataPlainText(): Boolean {
        return type == TYPE__TEXT
    }

    fun isForEvent(): Boolean {
        return calType == CAL_TYPE__EVENT
    }

    /**
     * An alarm counts only when the payload carried a positive epoch second, so a missing field,
     * left at 0, returns false.
     */
    fun isForAlarm(): Boolean {
        return expectedAlarmEpochSecond > 0
    }

    companion object {
        private const val TYPE__TEXT = "text"
        private const val CAL_TYPE__EVENT = "event"
    }
}
