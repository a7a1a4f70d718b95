/*
 * Represents a pending calendar change (create, delete or update) for one event, keyed by id and
 * recurrence id, and resolves its before and after events either from the sync object itself or
 * from the local database. Companion extensions branch on whether the instance is an
 * ImmediateCalendarSync or an OfflineCalendarSync. mergeSync folds an earlier sync into an
 * immediate one. generateWork passes the object to CalendarSyncWorkGenerator to build a work item
 * for the given environment.
 */
package com.zalvono.dsmail.model.calendar.sync

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

interface IfCalendarSync : IfCalendarEventIdInfo {

    enum class Action {
        CREATE,
        DELETE,
        UPDATE
    }

    val action: Action
    val isNeedToSendMail: Boolean
    val isSupportOffline: Boolean
    val davEtag: String
    val eventDifferential: CalendarEventDifferential?
    val applyPolicy: CalendarEventIntent.ApplyPolicy?

    override val id: Long
    override val recurrenceId: String

    /**
     * Under the SINGLE apply policy this is blank; under any other policy or a null policy it
     * equals recurrenceId.
     */
    val originalRecurrenceId: String
        get() =
            if (applyPolicy == CalendarEventIntent.ApplyPolicy.SINGLE) "" else recurrenceId

    /**
     * Returns null for every implementation other than ImmediateCalendarSync.
     */
    fun tryToGetInviteMailInfo(): ServerInviteMailInfo? = (this as? ImmediateCalendarSync)?.inviteMailInfo

    val eventFromDb: CalendarEvent?
        get() {
            val context: Context? = App.getContext()
            // Throws NullPointerException if App.getContext() returns null, and each read runs a
            // fresh query with no caching.
            return CalendarEventUtils.queryEvent(context!!, this)
        }

    fun generateWork(workEnvironment: WorkEnvironment): AbstractWork<*> = CalendarSyncWorkGenerator.generateSyncWork(workEnvironment, this)

    companion object {
        private const val LOG_TAG = "IfCalendarSync"

        // Immediate syncs return the event they carry, and all others fall back to a database
        // read.
        fun IfCalendarSync.getOriginalEvent(): CalendarEvent? {
            return when (this) {
                is ImmediateCalendarSync -> originalEvent
                else -> eventFromDb
            }
        }

        fun IfCalendarSync.requireOriginalEvent(): CalendarEvent {
            return getOriginalEvent() ?: throw IllegalStateException("original event should not be null")
        }

        // expectNonNull only logs an error; it never throws, so null can still be returned. For
        // offline syncs, a carried newEvent takes precedence over the database read.
        fun IfCalendarSync.getNewEvent(expectNonNull: Boolean = false): CalendarEvent? {
            val newEvent = when (this) {
                is ImmediateCalendarSync -> this.newEvent
                else -> {
                    val event = (this as? OfflineCalendarSync)?.newEvent ?: eventFromDb

                    if (expectNonNull && event == null) {
                        LogUtil.e(LOG_TAG, "getNewEvent of $this expectNonNull but is null")
                    }

                    event
                }
            }

            return newEvent
        }

        // True if the stored differential reports a change for the selected field, or if an
        // immediate sync's currentEventDifferential does. A null stored differential counts as no
        // change.
        fun IfCalendarSync.hasDifference(differential: CalendarEventDifferential.() -> Any?): Boolean {
            return eventDifferential?.hasDifference(differential) ?: false ||
                    (this is ImmediateCalendarSync && currentEventDifferential.hasDifference(differential))
        }

        fun IfCalendarSync.hasDifferenceExcludeEventVisibility(): Boolean {
            return eventDifferential?.hasDifferenceExcludeIsVisible() ?: false ||
                    (this is ImmediateCalendarSync && currentEventDifferential.hasDifferenceExcludeIsVisible())
        }

        // An immediate sync is converted and kept only when the converted differential reports a
        // difference, and otherwise yields null. Any other type is cast, so an implementation that
        // is neither type throws ClassCastException.
        fun IfCalendarSync.toOfflineCalendarSyncForFile(): OfflineCalendarSync? {
            return when (this) {
                is ImmediateCalendarSync -> toOfflineCalendarSync().takeIf { it.eventDifferential?.hasDifference() == true }
                else -> this as OfflineCalendarSync
            }
        }

        // A CREATE followed by a DELETE cancels out and returns null. Otherwise the copy takes the
        // earlier sync's differential, which is null when calendarSync is null, and keeps CREATE
        // when the earlier action was CREATE. For example, create then update stays a create.
        fun mergeSync(immediateCalendarSync: ImmediateCalendarSync, calendarSync: IfCalendarSync?): ImmediateCalendarSync? {
            if (calendarSync?.action == IfCalendarSync.Action.CREATE && immediateCalendarSync.action == IfCalendarSync.Action.DELETE) {
                return null
            }

            return immediateCalendarSync.copy(
                    eventDifferential = calendarSync?.eventDifferential,
                    action = if (calendarSync?.action == IfCalendarSync.Action.CREATE) Action.CREATE else immediateCalendarSync.action
            )
        }
    }
}
