/*
 * Reports the outcome of a sync operation, with optional extras in a Bundle. ExtraInfoBuilder
 * fills the Bundle, and the accessor methods read it back using the shared private keys.
 */
package com.zalvono.dsmail.model.calendar.sync

import android.os.Bundle

class CalendarSyncResult(
        val isSuccess: Boolean,
        val exception: Exception? = null,
        private val extraInfo: Bundle = Bundle(),
) {

    /**
     * Returns true when the builder never set the flag.
     */
    fun isDbUpdated(): Boolean = extraInfo.getBoolean(KEY_IS_DB_UPDATED, true)

    /**
     * getLong needs a default, so containsKey is used to tell a stored 0 from an absent id; only
     * the absent case returns null.
     */
    fun newEventId(): Long? = extraInfo
            .getLong(KEY_NEW_EVENT_ID, 0)
            .takeIf { extraInfo.containsKey(KEY_NEW_EVENT_ID) }

    fun newIcalUid(): String? = extraInfo.getString(KEY_ICAL_UID)

    /**
     * Returns an empty string, not null, when no iCalendar text was stored.
     */
    fun latestEventIcal(): String = extraInfo.getString(KEY_EVENT_ICAL) ?: ""

    class ExtraInfoBuilder {

        private val bundle = Bundle()

        fun build() = bundle

        fun isDbUpdated(updated: Boolean) = apply { bundle.putBoolean(KEY_IS_DB_UPDATED, updated) }

        /**
         * A null argument leaves the key unset, so the matching getter reports the absent case.
         */
        fun newEventId(id: Long?) = apply { id?.let { bundle.putLong(KEY_NEW_EVENT_ID, id) } }

        fun newIcalUid(icalUid: String?) = apply { icalUid?.let { bundle.putString(KEY_ICAL_UID, it) } }

        fun latestEventIcal(evtIcal: String?) = apply { evtIcal?.let { bundle.putString(KEY_EVENT_ICAL, it) } }
    }

    companion object {

        private const val KEY_IS_DB_UPDATED = "isDbUpdated"
        private const val KEY_NEW_EVENT_ID = "newEventId"
        private const val KEY_ICAL_UID = "icalUid"
        private const val KEY_EVENT_ICAL = "evtIcal"
    }
}
