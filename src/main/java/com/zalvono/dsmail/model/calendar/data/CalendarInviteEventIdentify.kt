/*
 * Identifies an invited calendar event by its iCal UID, recurrence id and main start epoch second,
 * and carries it in an Android Bundle. toBundle writes the three values under private keys, and
 * fromBundle reads them back, returning null unless all three keys are present.
 */
package com.zalvono.dsmail.model.calendar.data

import android.os.Bundle

data class CalendarInviteEventIdentify(val icalUid: String, val recurrenceId: String, val mainEpochSecondStart: Long) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(BUNDLE_KEY__ICAL_UID, icalUid)
            putString(BUNDLE_KEY__RECURRENCE_ID, recurrenceId)
            putLong(BUNDLE_KEY__MAIN_EPOCH_SECOND_START, mainEpochSecondStart)
        }
    }

    companion object {
        fun fromBundle(bundle: Bundle?): CalendarInviteEventIdentify? {
            bundle ?: return null
            if (!bundle.containsKey(BUNDLE_KEY__ICAL_UID) || !bundle.containsKey(BUNDLE_KEY__RECURRENCE_ID) || !bundle.containsKey(BUNDLE_KEY__MAIN_EPOCH_SECOND_START)) {
                return null
            }
            return CalendarInviteEventIdentify(
                bundle.getString(BUNDLE_KEY__ICAL_UID).orEmpty(),
                bundle.getString(BUNDLE_KEY__RECURRENCE_ID).orEmpty(),
                bundle.getLong(BUNDLE_KEY__MAIN_EPOCH_SECOND_START),
            )
        }

        /**
         * These key strings differ from the property names; changing them stops fromBundle from
         * reading bundles built with the old keys.
         */
        private const val BUNDLE_KEY__ICAL_UID = "event_id"
        private const val BUNDLE_KEY__RECURRENCE_ID = "recurrence_id"
        private const val BUNDLE_KEY__MAIN_EPOCH_SECOND_START = "epoch_second_start"
    }
}
