/*
 * Turns one pending calendar sync record into the server work that carries it out, and
 * generateSyncWork picks the branch from the record's action. Create and delete build one request
 * work. Update branches on invited, repeating and plain events. When a change needs several
 * requests, they go into an anonymous AbstractApiCompoundWork that lists them in order and merges
 * their results into one CalendarEventResult. For a repeating series, a FOLLOWING change is
 * expressed by cutting the series short with getFollowingTruncatedEvent. For updates, it also
 * creates a new series from the chosen occurrence.
 */
package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.ext.toEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.getNewEvent
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.hasDifference
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.hasDifferenceExcludeEventVisibility
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.requireOriginalEvent
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.calendar.CalendarEventCreateWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventDeleteWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventGetWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventReplyWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventResult
import com.zalvono.dsmail.model.work.calendar.CalendarEventSetExdateWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventSetVisibilityWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventSetWork
import com.zalvono.dsmail.model.work.calendar.CalendarInviteEventSetWork
import com.zalvono.dsmail.model.work.calendar.HasCalendarEventDeleteResult
import com.zalvono.dsmail.model.work.calendar.HasCalendarEventResult
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import java.time.temporal.ChronoUnit

object CalendarSyncWorkGenerator {

    private val LOG_TAG = CalendarSyncWorkGenerator::class.java.simpleName

    /**
     * The when has no else branch, so it compiles only while it covers every Action value; a new
     * action needs its own branch here.
     */
    fun generateSyncWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync): AbstractWork<*> = when (ifCalendarSync.action) {
        IfCalendarSync.Action.CREATE -> getCreateWork(workEnvironment, ifCalendarSync)
        IfCalendarSync.Action.DELETE -> getDeleteWork(workEnvironment, ifCalendarSync)
        IfCalendarSync.Action.UPDATE -> getUpdateWork(workEnvironment, ifCalendarSync)
    }

    private fun getCreateWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync): AbstractWork<*> {
        // If no new event is available, a DummyWork is returned so the caller always gets a work
        // object rather than null.
        val calendarEvent = ifCalendarSync.getNewEvent(expectNonNull = true) ?: return DummyWork<Unit>(workEnvironment)
        val serverInviteMailInfo = ifCalendarSync.tryToGetInviteMailInfo()
        return CalendarEventCreateWork(workEnvironment, calendarEvent, serverInviteMailInfo)
    }

    private fun getDeleteWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync): AbstractApiRequestWork<*, *> {
        // Unlike create and update, the event may be null here, and then only the record's
        // recurrenceId and id decide what gets deleted.
        val calendarEvent = ifCalendarSync.getNewEvent()
        val serverInviteMailInfo = ifCalendarSync.tryToGetInviteMailInfo()
        // The order of checks matters. A known repeating event is handled by its apply policy.
        // Otherwise, a non-empty recurrenceId removes one occurrence by id, recurrenceId and etag.
        // Anything else deletes the whole event by id.
        val deleteWork = when {
            calendarEvent != null && calendarEvent.isRepeatEvent -> {
                getRepeatDeleteWork(workEnvironment, ifCalendarSync, calendarEvent, serverInviteMailInfo)
            }

            ifCalendarSync.recurrenceId.isNotEmpty() -> {
                @Suppress("DEPRECATION")
                CalendarEventSetExdateWork(
                    workEnvironment,
                    ifCalendarSync.id,
                    ifCalendarSync.recurrenceId,
                    ifCalendarSync.davEtag,
                    serverInviteMailInfo
                )
            }

            else -> {
                CalendarEventDeleteWork(workEnvironment, ifCalendarSync.id, serverInviteMailInfo)
            }
        }

        // When mail must be sent and the policy is not FOLLOWING, the delete is wrapped so the
        // event is also fetched. For example, isNeedToSendMail with ALL gives [get, delete], while
        // FOLLOWING, or no mail, returns deleteWork alone.
        return if (ifCalendarSync.isNeedToSendMail && ifCalendarSync.applyPolicy != CalendarEventIntent.ApplyPolicy.FOLLOWING) {
            object :
                AbstractApiCompoundWork<CalendarEventResult>(workEnvironment, true),
                HasCalendarEventDeleteResult, HasCalendarEventResult {

                override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
                    val getBeforeUpdateWork = CalendarEventGetWork(
                        workEnvironment,
                        ifCalendarSync.id,
                        ifCalendarSync.originalRecurrenceId
                    )
                    // The get is listed first and the delete last; getResult and
                    // isFullEventDeleted depend on that position.
                    return listOf(getBeforeUpdateWork, deleteWork)
                }

                override fun getResult(): CalendarEventResult? {
                    val workList = getWorkList()

                    val calendarEventList = workList.filterIsInstance<HasCalendarEventResult>()
                        .map { it.getResult() }

                    // Combines the event to update from the last result (the delete) with the
                    // invite iCal from the first (the get by originalRecurrenceId). If either
                    // value is null, there is no result.
                    val newestCalendarEvent = calendarEventList.last()?.calendarEventToUpdate
                    val oldestEvtIcalForInviteMail = calendarEventList.first()?.evtIcalForInviteMail
                    return if (newestCalendarEvent != null && oldestEvtIcalForInviteMail != null) {
                        CalendarEventResult(
                            newestCalendarEvent,
                            oldestEvtIcalForInviteMail
                        )
                    } else {
                        null
                    }
                }

                /**
                 * Reports the answer of the last work in the list that implements
                 * HasCalendarEventDeleteResult.
                 */
                override fun isFullEventDeleted(): Boolean {
                    val workList = getWorkList()
                    val isFullEventDeletedList =
                        workList.filterIsInstance<HasCalendarEventDeleteResult>()
                            .map { it.isFullEventDeleted() }
                    return isFullEventDeletedList.last()
                }
            }
        } else {
            deleteWork
        }
    }

    /**
     * SINGLE excludes one occurrence through an exdate. FOLLOWING rewrites the series to end
     * before the occurrence's day. ALL deletes the event by id. A null or any other policy throws
     * IllegalArgumentException.
     */
    private fun getRepeatDeleteWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync, calendarEvent: CalendarEvent, serverInviteMailInfo: ServerInviteMailInfo?): AbstractApiRequestWork<*, *> = when (ifCalendarSync.applyPolicy) {
        CalendarEventIntent.ApplyPolicy.SINGLE -> {
            CalendarEventSetExdateWork(
                workEnvironment,
                calendarEvent,
                serverInviteMailInfo
            )
        }
        CalendarEventIntent.ApplyPolicy.FOLLOWING -> {
            // The occurrence being deleted is the anchor, so the rewritten series stops at the end
            // of the day before it.
            val editedEvent = getFollowingTruncatedEvent(calendarEvent)
            CalendarEventSetWork(
                workEnvironment,
                editedEvent,
                false,
                serverInviteMailInfo
            )
        }
        CalendarEventIntent.ApplyPolicy.ALL -> {
            CalendarEventDeleteWork(
                workEnvironment,
                ifCalendarSync.id,
                serverInviteMailInfo
            )
        }
        else -> {
            throw IllegalArgumentException("Null apply policy when delete repeat event")
        }
    }

    private fun getUpdateWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync): AbstractWork<*> {
        val calendarEvent = ifCalendarSync.getNewEvent(expectNonNull = true) ?: return DummyWork<Unit>(workEnvironment)
        // Invited events are checked first, so an invited repeating event takes the invite path
        // and its apply policy is not consulted.
        return when {
            calendarEvent.isInvitedEvent -> {
                getInviteUpdateWork(workEnvironment, ifCalendarSync, calendarEvent)
            }

            calendarEvent.isRepeatEvent -> {
                getRepeatUpdateWork(workEnvironment, ifCalendarSync, calendarEvent)
            }

            else -> {
                getMainUpdateWork(workEnvironment, ifCalendarSync, calendarEvent)
            }
        }
    }

    private fun getInviteUpdateWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync, calendarEvent: CalendarEvent): AbstractApiRequestWork<*, *> {
        // A non-empty recurrenceId on the sync record marks the change as applying to a single
        // occurrence.
        val isSubEvent = ifCalendarSync.recurrenceId.isNotEmpty()
        val hasNotifySettingsDifference = ifCalendarSync.hasDifference { notifySettings }
        val hasInviteStatusDifference = ifCalendarSync.hasDifference { inviteStatus }
        val hasVisibilityDifference = ifCalendarSync.hasDifference { isVisible }

        // One invite set call covers notify-setting changes. It also covers invite-status changes,
        // but only on servers that support set-reply.
        val needToCallSetInviteEvent = hasNotifySettingsDifference ||
                (hasInviteStatusDifference && MailPlusServerInfoManager.isSupportInviteSetReply)

        // Servers without invite set-reply support still need an explicit reply call
        val needToCallReplyEvent = hasInviteStatusDifference && !MailPlusServerInfoManager.isSupportInviteSetReply

        val workList: MutableList<AbstractApiRequestWork<*, *>> = mutableListOf()
        if (needToCallSetInviteEvent) {
            workList.add(
                CalendarInviteEventSetWork(
                    workEnvironment,
                    calendarEvent,
                    isSubEvent
                )
            )
        }
        if (needToCallReplyEvent) {
            workList.add(
                CalendarEventReplyWork(
                    workEnvironment,
                    calendarEvent,
                    isSubEvent
                )
            )
        }
        if (hasVisibilityDifference) {
            // For a sub event, the record's recurrenceId is used. Otherwise takeIf yields null and
            // the event's own recurrenceId is used.
            val updatedRecurrenceId = ifCalendarSync.recurrenceId.takeIf { isSubEvent }
                ?: calendarEvent.recurrenceId
            workList.add(CalendarEventSetVisibilityWork(workEnvironment, calendarEvent.id, updatedRecurrenceId, calendarEvent.isVisible))
        }

        // The get is appended after the changes, so it is the last work in the list whenever the
        // status or visibility changed.
        if (hasInviteStatusDifference || hasVisibilityDifference) {
            workList.add(CalendarEventGetWork(workEnvironment, ifCalendarSync.id))
        }

        if (workList.isEmpty()) {
            // Nothing to update; fetch the current event state so the local data is refreshed

            workList.add(CalendarEventGetWork(workEnvironment, ifCalendarSync.id))
            // This is logged as an error because an invite update is expected to carry at least
            // one of the checked differences.
            LogUtil.e(LOG_TAG, "invite update work list is empty: $ifCalendarSync")
        }

        // A single work is returned unwrapped. For example, notify settings plus visibility gives
        // [invite set, visibility, get], and the compound's result comes from the last entry that
        // implements HasCalendarEventResult.
        return if (workList.size == 1) {
            workList.first()
        } else {
            object : AbstractApiCompoundWork<CalendarEventResult>(workEnvironment, true), HasCalendarEventResult {

                override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
                    return workList
                }

                override fun getResult(): CalendarEventResult? {
                    return workList.filterIsInstance(HasCalendarEventResult::class.java)
                        .last()
                        .getResult()
                }
            }
        }
    }

    private fun getRepeatUpdateWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync, calendarEvent: CalendarEvent): AbstractApiRequestWork<*, *> {
        val serverInviteMailInfo = ifCalendarSync.tryToGetInviteMailInfo()
        return when (ifCalendarSync.applyPolicy) {
            CalendarEventIntent.ApplyPolicy.SINGLE -> {
                // For SINGLE, the event is given the record's recurrenceId so the set targets that
                // one occurrence. Any mail info is converted with withTypeCreate.
                val modifiedExceptionEvent = calendarEvent.copy(
                    recurrenceId = ifCalendarSync.recurrenceId
                )
                val exceptionMailInfo = serverInviteMailInfo?.withTypeCreate()
                CalendarEventSetWork(workEnvironment, modifiedExceptionEvent, true, exceptionMailInfo)
            }
            CalendarEventIntent.ApplyPolicy.FOLLOWING -> {
                // error throws IllegalStateException for any other sync type. After this check,
                // the compiler treats ifCalendarSync as ImmediateCalendarSync for the rest of the
                // branch.
                if (ifCalendarSync !is ImmediateCalendarSync) {
                    error("Check failed.")
                }

                val originalEvent = ifCalendarSync.requireOriginalEvent()
                // The old series is cut to end the day before originalEvent starts, and the edited
                // event becomes a new series in createWork.
                val truncatedEvent = getFollowingTruncatedEvent(originalEvent)
                val setWork = CalendarEventSetWork(workEnvironment, truncatedEvent)
                val newFollowingEvent = getFollowingNewEvent(ifCalendarSync, calendarEvent)
                val originalEventDifferential = ifCalendarSync.currentEventDifferential
                // The mail info for the new series is pointed at the old event's id and filled
                // from the differential's unmodified fields; it is null when there is no invite
                // mail info.
                val followingMailInfo = serverInviteMailInfo
                    ?.withOldEventId(originalEvent.id)
                    ?.withUnmodifiedFieldsFrom(originalEventDifferential)

                val createWork = CalendarEventCreateWork(workEnvironment, newFollowingEvent, followingMailInfo)

                object : AbstractApiCompoundWork<CalendarEventResult>(workEnvironment, true), HasCalendarEventResult {

                    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
                        return listOf(setWork, createWork)
                    }

                    override fun getResult(): CalendarEventResult? {
                        val workList = getWorkList()

                        val calendarEventList = workList.filterIsInstance<HasCalendarEventResult>()
                            .map { it.getResult() }

                        // This is the mirror of the delete case: the event to update comes from
                        // the first result (the truncated old series) and the invite iCal from the
                        // last (the created series). If either is null, the result is null.
                        val oldestCalendarEvent = calendarEventList.first()?.calendarEventToUpdate
                        val newestEvtIcalForInviteMail = calendarEventList.last()?.evtIcalForInviteMail
                        return if (oldestCalendarEvent != null && newestEvtIcalForInviteMail != null) {
                            CalendarEventResult(
                                oldestCalendarEvent,
                                newestEvtIcalForInviteMail
                            )
                        } else {
                            null
                        }
                    }
                }
            }
            else -> {
                // For ALL, or any other policy including null, the start and end are reset to the
                // series' main times so the whole series is saved, not the edited occurrence's
                // times.
                val baseEvent = calendarEvent.copy(
                    epochSecondStart = calendarEvent.mainEpochSecondStart,
                    epochSecondEnd = calendarEvent.mainEpochSecondEnd,
                )
                getMainUpdateWork(workEnvironment, ifCalendarSync, baseEvent)
            }
        }
    }

    private fun getFollowingNewEvent(
        ifCalendarSync: IfCalendarSync,
        calendarEvent: CalendarEvent
    ): CalendarEvent {
        // The event is kept unchanged when the repeat setting was edited or the series does not
        // end by a count.
        val isTheRepeatSettingsMonkeyed = ifCalendarSync.hasDifference { repeatSetting } ||
            calendarEvent.repeatSetting.end.endType != CalendarEventRepeatSetting.End.EndType.COUNT
        if (isTheRepeatSettingsMonkeyed) return calendarEvent

        // For example, count 10 and repeatIndex 4 give 10 - (4 - 1) = 7 remaining occurrences,
        // while repeatIndex 1 keeps the count of 10.
        val newRepeatEndCount = calendarEvent.repeatSetting.end.count - (calendarEvent.repeatIndex - 1)
        val newRepeatEnd = calendarEvent.repeatSetting.end.copy(count = newRepeatEndCount)
        val newRepeatSetting = calendarEvent.repeatSetting.copy(end = newRepeatEnd)
        return calendarEvent.copy(repeatSetting = newRepeatSetting)
    }

    /**
     * Visibility and the other fields are sent as separate requests, so a visibility-only change
     * never sends a full event set.
     */
    private fun getMainUpdateWork(workEnvironment: WorkEnvironment, ifCalendarSync: IfCalendarSync, calendarEvent: CalendarEvent): AbstractApiRequestWork<*, *> {
        val workList = mutableListOf<AbstractApiRequestWork<*, *>>()
        val hasVisibilityDifference = ifCalendarSync.hasDifference { isVisible }
        if (hasVisibilityDifference) {
            workList.add(
                CalendarEventSetVisibilityWork(
                    workEnvironment,
                    calendarEvent.id,
                    calendarEvent.recurrenceId,
                    calendarEvent.isVisible
                )
            )
        }
        val hasOtherDifference = ifCalendarSync.hasDifferenceExcludeEventVisibility()
        if (hasOtherDifference) {
            // The invite mail info is looked up only when a full set is actually sent.
            val serverInviteMailInfo = ifCalendarSync.tryToGetInviteMailInfo()
            workList.add(
                CalendarEventSetWork(
                    workEnvironment,
                    calendarEvent,
                    calendarEvent.isSubEvent,
                    serverInviteMailInfo
                )
            )
        }
        if (workList.isEmpty()) {
            // Nothing to update; fetch the current event state so the local data is refreshed
            workList.add(CalendarEventGetWork(workEnvironment, ifCalendarSync.id))
        }

        // With both changes, the list is [visibility, set], and the compound's result comes from
        // the last entry that implements HasCalendarEventResult.
        return if (workList.size == 1) {
            workList.first()
        } else {
            object : AbstractApiCompoundWork<CalendarEventResult>(workEnvironment, true), HasCalendarEventResult {

                override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
                    return workList
                }

                override fun getResult(): CalendarEventResult? {
                    return getWorkList().filterIsInstance(HasCalendarEventResult::class.java)
                        .last()
                        .getResult()
                }
            }
        }
    }

    /**
     * Get a copy of the anchor event whose repeat series ends just before the day
     * the anchor event starts.
     */
    fun getFollowingTruncatedEvent(anchorEvent: CalendarEvent): CalendarEvent {
        // Start of the anchor's day minus one second. For example, a start at 14:30 gives 23:59:59
        // on the previous day, which is then converted with the event's zoneIdForParseEpoch.
        val truncatedDateTime = anchorEvent.startDateTime
            .truncatedTo(ChronoUnit.DAYS)
            .minusSeconds(1)
        val truncatedEpochSecond = truncatedDateTime.toEpochSecond(anchorEvent.zoneIdForParseEpoch)

        // The end type switches to DATE with that cutoff. The other end fields, such as count, are
        // copied unchanged.
        val newEnd = anchorEvent.repeatSetting.end.copy(
            typeRaw = CalendarEventRepeatSetting.End.EndType.DATE.value,
            date = truncatedEpochSecond
        )
        val newRepeatSetting = anchorEvent.repeatSetting.copy(end = newEnd)
        // The start and end are reset to the series' main times so the saved event describes the
        // series rather than the anchor occurrence.
        return anchorEvent.copy(
            repeatSetting = newRepeatSetting,
            epochSecondStart = anchorEvent.mainEpochSecondStart,
            epochSecondEnd = anchorEvent.mainEpochSecondEnd,
        )
    }
}
