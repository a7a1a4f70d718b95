/*
 * Identifies one event occurrence by id, recurrence id and start second, and can rebuild that
 * identity from a Bundle.
 */
package com.zalvono.dsmail.model.calendar.data

import android.os.Bundle

data class CalendarDateTimeIdentify(
    override val id: Long,
    override val recurrenceId: String,
    override val epochSecondStart: Long
) : IfCalendarDateTimeIdentify {

    companion object {
        /**
         * fromBundle reads these exact keys, so any code writing the Bundle must use the same
         * strings.
         */
        const val BUNDLE_KEY__EVENT_ID = "event_id"
        const val BUNDLE_KEY__RECURRENCE_ID = "recurrence_id"
        const val BUNDLE_KEY__EPOCH_SECOND_START = "epoch_second_start"


        fun fromBundle(bundle: Bundle?): IfCalendarDateTimeIdentify? {
            // Returns null when the bundle is null or lacks any of the three keys. The check tests
            // only that each key is present, so a stored null recurrence id becomes an empty
            // string.
            return if (bundle?.containsKey(BUNDLE_KEY__EVENT_ID) == true
                && bundle.containsKey(BUNDLE_KEY__RECURRENCE_ID)
                && bundle.containsKey(BUNDLE_KEY__EPOCH_SECOND_START)) {
                CalendarDateTimeIdentify(
                    bundle.getLong(BUNDLE_KEY__EVENT_ID),
                    bundle.getString(BUNDLE_KEY__RECURRENCE_ID) ?: "",
                    bundle.getLong(BUNDLE_KEY__EPOCH_SECOND_START)
                )
            } else {
                null
            }
        }
    }
}
