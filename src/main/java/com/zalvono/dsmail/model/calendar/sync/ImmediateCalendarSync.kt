/*
 * Wraps one create, update or delete of a calendar event together with the participants who should
 * get invite, update or cancel mail for it. By default the difference between the original and new
 * events is computed by CalendarEventCalculator, and the recipients are worked out once from the
 * two events' participants. isSupportOffline decides whether the change may also be handled
 * offline. updateDb writes the change to the local calendar store only in that case.
 * toOfflineCalendarSync turns the request into an OfflineCalendarSync carrying the differential to
 * keep.
 */
package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.hasDifference
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.requireOriginalEvent
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.viewmodel.CalendarEventIntent

/**
 * currentEventDifferential defaults to the difference between originalEvent and newEvent under
 * applyPolicy. eventDifferential is a separate, earlier differential supplied by the caller, and
 * every factory method below sets it to null.
 */
data class ImmediateCalendarSync(
        override val action: IfCalendarSync.Action,
        override val id: Long,
        override val recurrenceId: String,
        override val eventDifferential: CalendarEventDifferential?,
        override val applyPolicy: CalendarEventIntent.ApplyPolicy?,
        val newEvent: CalendarEvent,
        val originalEvent: CalendarEvent?,
        val currentEventDifferential: CalendarEventDifferential = CalendarEventCalculator.difference(originalEvent, newEvent, applyPolicy),
        val callback: ((CalendarSyncResult, ImmediateCalendarSync) -> Unit)? = null,
        var inviteMailInfo: ServerInviteMailInfo? = null
) : IfCalendarSync {

    val icalUid: String
        get() = newEvent.icalUid

    override val davEtag: String
        get() = newEvent.davEtag

    /**
     * Mail is needed exactly when at least one of the invite, update or cancel sets is non-empty.
     */
    override val isNeedToSendMail: Boolean
        get() = getRecipients().isNotEmpty

    /**
     * This is evaluated once, during construction. It works because the constructor properties it
     * reads (action, applyPolicy, both events and currentEventDifferential) are assigned before
     * body initializers run.
     */
    private val recipients: Recipients = generateRecipients(this)

    fun getRecipients(): Recipients {
        return recipients
    }

    /**
     * The callback receives this object as well, so it can read the recipients and events that
     * produced the result.
     */
    fun invokeCallback(result: CalendarSyncResult) {
        callback?.invoke(result, this)
    }

    /** 判斷是否支援離線處理 */
    override val isSupportOffline: Boolean by lazy {
        // The order of the checks matters: an invited event counts as offline-capable even when
        // mail would be needed, because that branch comes before isNeedToSendMail. A policy that
        // forbids offline, a repeat-setting change, or a time change to a repeating event
        // overrides both.
        when {
            applyPolicy?.alwaysNotSupportOffline() == true -> false

            hasDifference { repeatSetting } -> false

            // case1: 重複事件內容有修改且有時間差異
            newEvent.isRepeatEvent && currentEventDifferential.hasTimeDifference() -> false

            newEvent.isInvitedEvent -> true

            isNeedToSendMail -> false

            else -> true
        }
    }

    fun updateDb() {
        // Changes that are not offline-capable are not written locally at all.
        if (!isSupportOffline)
            return

        // The context is force-unwrapped below, so a null context throws.
        val context = App.getContext()

        if (action == IfCalendarSync.Action.DELETE) {
            // delete
            if (requireOriginalEvent().isLocalEvent) {
                // Events that exist only locally are removed by their row id.
                CalendarEventUtils.deleteEvent(
                        context!!,
                        id)
            }
            else {
                // Other events are identified by iCal UID plus recurrenceId, and an empty
                // recurrenceId is passed as null.
                CalendarEventUtils.deleteEvent(
                        context!!,
                        icalUid,
                        recurrenceId.ifEmpty { null })
            }
        }
        else if (action == IfCalendarSync.Action.CREATE || !newEvent.isRepeatEvent) {
            // create, non-repeat
            CalendarEventUtils.replaceNonRepeatOrSubEvent(context!!, newEvent)
        }
        else {
            // update repeat
            CalendarEventUtils.updateRepeatMainEvent(
                    context!!,
                    newEvent,
                    hasDifference { notifySettings })
        }
    }

    fun toOfflineCalendarSync(): OfflineCalendarSync {

        @Suppress("NAME_SHADOWING")
        val eventDifferential = if (isSupportOffline)
            // When the change is offline-capable, its current differential is merged into the
            // earlier one. Otherwise only the earlier differential is kept.
            CalendarEventCalculator.merge(this.eventDifferential, currentEventDifferential)
        else
            this.eventDifferential

        // For example, a DELETE that is not offline-capable and whose earlier differential reports
        // changes becomes UPDATE. With a null or unchanged earlier differential it stays DELETE.
        val action = if (this.action == IfCalendarSync.Action.DELETE
                && !isSupportOffline
                && this.eventDifferential?.hasDifference() == true)
                // 不支援離線的刪除，若 event 有 differential，則改為 update
            IfCalendarSync.Action.UPDATE
        else
            this.action

        // Any non-null apply policy is widened to ALL, while a null policy stays null. The etag is
        // taken from newEvent.
        return OfflineCalendarSync(
                action = action,
                id = id,
                recurrenceId = recurrenceId,
                davEtag = newEvent.davEtag,
                eventDifferential = eventDifferential,
                applyPolicy = CalendarEventIntent.ApplyPolicy.ALL.takeIf { this.applyPolicy != null })
    }

    /**
     * Holds the participants for each kind of mail. generateRecipients has already removed
     * self-account entries before building it.
     */
    data class Recipients(
            val inviteSet: Set<CalendarEventParticipant>,
            val updateSet: Set<CalendarEventParticipant>,
            val cancelSet: Set<CalendarEventParticipant>) {

        val allParticipants: Set<CalendarEventParticipant> = inviteSet + updateSet + cancelSet
        val isNotEmpty: Boolean = allParticipants.isNotEmpty()

        /**
         * Cancelled participants are left out, so a request that only cancels needs no token.
         */
        val participantsRequireToken by lazy { inviteSet + updateSet }
        fun isRequireGetToken(): Boolean = participantsRequireToken.isNotEmpty()
    }

    companion object {

        // CREATE

        fun generateForCreate(
                event: CalendarEvent,
                callback: (CalendarSyncResult, ImmediateCalendarSync) -> Unit): ImmediateCalendarSync {
            // A new event has no original, so recurrenceId is empty and the default differential
            // compares against null.
            return ImmediateCalendarSync(
                    action = IfCalendarSync.Action.CREATE,
                    id = event.id,
                    recurrenceId = "",
                    eventDifferential = null,
                    applyPolicy = null,
                    newEvent = event,
                    originalEvent = null,
                    callback = callback)
        }

        // DELETE

        fun generateForDelete(
                applyPolicy: CalendarEventIntent.ApplyPolicy? = null,
                event: CalendarEvent,
                callback: (CalendarSyncResult, ImmediateCalendarSync) -> Unit): ImmediateCalendarSync {

            // A SINGLE delete must name the occurrence, so the requiring accessor is used. Other
            // policies take whatever recurrence id the event carries.
            val recurrenceId = if (applyPolicy == CalendarEventIntent.ApplyPolicy.SINGLE)
                event.requireRecurrenceId()
            else
                event.recurrenceId

            // The same event is both new and original, so the default differential compares an
            // event with itself.
            return ImmediateCalendarSync(
                    action = IfCalendarSync.Action.DELETE,
                    id = event.id,
                    recurrenceId = recurrenceId,
                    eventDifferential = null,
                    newEvent = event,
                    originalEvent = event,
                    applyPolicy = applyPolicy,
                    callback = callback)
        }

        // UPDATE

        fun generateForUpdate(
                applyPolicy: CalendarEventIntent.ApplyPolicy? = null,
                newEvent: CalendarEvent,
                originalEvent: CalendarEvent,
                callback: (CalendarSyncResult, ImmediateCalendarSync) -> Unit): ImmediateCalendarSync {

            // This chooses the recurrence id the same way as for delete, but reads it from
            // originalEvent because newEvent may carry edited values.
            val recurrenceId = if (applyPolicy == CalendarEventIntent.ApplyPolicy.SINGLE)
                originalEvent.requireRecurrenceId()
            else
                originalEvent.recurrenceId

            // 如果是重複事件所有再更新，newEvent 的開始結束與 main event 的開始結束可能會不一樣，
            // 這裡先算出差異，再套用到原始的開始結束，這樣子 newEvent 的開始結束就是正確的
            val calendarEvent = if (newEvent.isRepeatEvent && applyPolicy == CalendarEventIntent.ApplyPolicy.ALL) {
                newEvent.run {
                    copy(
                            epochSecondStart = getMainEpochSecond(newEvent, originalEvent, { it.epochSecondStart }, { it.mainEpochSecondStart }),
                            epochSecondEnd = getMainEpochSecond(newEvent, originalEvent, { it.epochSecondEnd }, { it.mainEpochSecondEnd })
                    )
                }
            } else
                newEvent
            // The id comes from originalEvent, which is the stored row being changed, even when
            // newEvent was shifted above.
            return ImmediateCalendarSync(
                    action = IfCalendarSync.Action.UPDATE,
                    id = originalEvent.id,
                    recurrenceId = recurrenceId,
                    eventDifferential = null,
                    newEvent = calendarEvent,
                    originalEvent = originalEvent,
                    applyPolicy = applyPolicy,
                    callback = callback)
        }

        private fun getMainEpochSecond(
                calendarEvent: CalendarEvent,
                originalEvent: CalendarEvent,
                getEpochSecond: (CalendarEvent) -> Long,
                getMainEpochSecond: (CalendarEvent) -> Long): Long {

            // For example, if the original occurrence starts at 10000 and its main event at 4000,
            // diff is 6000. If the edited occurrence starts at 10600, the main start becomes 4600,
            // keeping the 600-second shift.
            val diff = getEpochSecond(originalEvent) - getMainEpochSecond(originalEvent)
            return getEpochSecond(calendarEvent) - diff
        }

        private fun generateRecipients(sync: ImmediateCalendarSync): Recipients {

            // Self-account participants are excluded from both sets, and a missing original gives
            // an empty set.
            val originSet = sync.originalEvent
                    ?.participants
                    ?.filter { !it.isSelfAccount }
                    ?.toSet() ?: emptySet()

            val currentSet = sync.newEvent
                    .participants
                    .filter { !it.isSelfAccount }
                    .toSet()

            // For an update with original {A, B} and new {B, C}, the result is invite {C}, cancel
            // {A}, and update {B} unless the update rule empties it. A FOLLOWING delete also falls
            // to the else branch. Because generateForDelete passes the same event as new and
            // original, its invite and cancel sets are empty and every original participant lands
            // in updateSet.
            return when {

                // Nothing existed before a create, so every current participant is invited and no
                // one is updated or cancelled.
                sync.action == IfCalendarSync.Action.CREATE ->
                    // case1: 第一次建立事件
                    Recipients(
                            inviteSet = currentSet,
                            updateSet = emptySet(),
                            cancelSet = emptySet())

                // case2: 刪除事件，且選擇 SINGLE 或 ALL，或是 null（一般事件）
                sync.action == IfCalendarSync.Action.DELETE && sync.applyPolicy != CalendarEventIntent.ApplyPolicy.FOLLOWING ->
                    Recipients(
                            inviteSet = emptySet(),
                            updateSet = emptySet(),
                            cancelSet = originSet)

                else ->
                    Recipients(
                            inviteSet = currentSet - originSet,

                            // update 需特別判斷
                            updateSet = when {

                                // 非刪除時，受邀的事件或內容不需通知原受邀者，則所有受邀者都不需收到修改通知
                                sync.action != IfCalendarSync.Action.DELETE
                                        && (sync.newEvent.isInvitedEvent
                                        || !sync.currentEventDifferential.needToNotifyOriginParticipants()) -> emptySet()

                                // 原受邀者中仍在目前受邀者內的，需收到更新通知
                                else -> originSet intersect currentSet
                            },

                            cancelSet = originSet - currentSet)
            }
        }
    }
}
