/*
 * Keeps a queue of pending calendar create, update and delete syncs and merges each submitted sync
 * with a queued one for the same event and recurrence. When the queue is emitted, all its syncs
 * run as one compound Calendar API work. Syncs that support offline are mirrored as
 * OfflineCalendarSync entries in a JSON file, which is restored into the queue at construction. A
 * file entry is removed once its work succeeds or is a DummyWork. Every change to the queue runs
 * on submitDispatcher, file rewrites run on offlineCacheDispatcher, and execution runs in the
 * collector of calendarSyncExecutionFlow. Child results drive local database updates, id-change
 * notices, caller callbacks, and error paths that re-fetch the event, requeue the sync or drop it.
 */
package com.zalvono.dsmail.model.calendar.sync

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.ext.LiveDataExt.post
import com.zalvono.dsmail.model.calendar.CalendarEventHelper
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.getNewEvent
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.hasDifference
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.requireOriginalEvent
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync.Companion.toOfflineCalendarSyncForFile
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.model.work.calendar.CalendarEventGetWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventResult
import com.zalvono.dsmail.model.work.calendar.HasCalendarEventDeleteResult
import com.zalvono.dsmail.model.work.calendar.HasCalendarEventResult
import com.zalvono.dsmail.net.exception.CalendarEventRepeatStatusChangedException
import com.zalvono.dsmail.net.exception.CalendarNotRecoverSyncException
import com.zalvono.dsmail.net.request.calendar.ApiBaseCalendarRequest
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.util.ObjectFileUtilities
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * A manager for a syncing queue, handling CRUD actions of Calendar API.
 *
 * A submitted [ImmediateCalendarSync] is merged with a queued sync of the same event. Syncs supporting offline are
 * kept in the queue as [OfflineCalendarSync]s and stored in an offline sync file. Emitted syncs are executed as one
 * compound work against the Calendar API.
 */
class CalendarSyncManager(
    private val context: Context,
    private val workEnvironmentManager: IfWorkEnvironmentManager,
    private val offlineCacheDispatcher: ExecutorCoroutineDispatcher = getSingleThreadDispatcher(),
    private val submitDispatcher: ExecutorCoroutineDispatcher = getSingleThreadDispatcher(),
    collectionDispatcher: ExecutorCoroutineDispatcher = getSingleThreadDispatcher(),
) {

    /**
     * SupervisorJob keeps one failed child coroutine, such as a single file write or submit, from
     * cancelling the rest of the manager's coroutines.
     */
    private val calendarSyncScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Replay of 1 keeps the last emitted batch for the collector started in init. The buffer is
     * one slot deep, so emit suspends while a batch is still waiting to be taken.
     */
    private val calendarSyncExecutionFlow = MutableSharedFlow<List<IfCalendarSync>>(1)

    /**
     * Pending syncs in submission order. Every mutation happens in a coroutine on
     * submitDispatcher, whose single thread serialises merge, drop, restore, emit and requeue
     * steps.
     */
    private val calendarSyncQueue: MutableList<IfCalendarSync> = mutableListOf()

    /**
     * Emits (old local event id, new server id) after a create, or (event id, null) when a local
     * event is removed because its repeat status changed.
     */
    private val _calendarIdChangedLiveData = MutableLiveData<Pair<Long, Long?>>()
    val calendarIdChangedLiveData: LiveData<Pair<Long, Long?>> = _calendarIdChangedLiveData

    /**
     * The collector is launched before the queue is restored, so a batch emitted right after
     * construction already has a consumer.
     */
    init {
        // Batches are handled one at a time, because each collect body finishes before the next
        // emitted list is taken.
        calendarSyncScope.launch(collectionDispatcher) {
            calendarSyncExecutionFlow.collect { syncActionList: List<IfCalendarSync> ->
                if (syncActionList.isEmpty()) {
                    return@collect
                }
                // Maps each generated work back to its sync. Insertion order keeps the request
                // order equal to queue order, and the child-response callbacks look the sync up by
                // the work instance.
                val workSyncActionMap: LinkedHashMap<AbstractWork<*>, IfCalendarSync> = linkedMapOf()
                syncActionList.forEach {
                    // The environment is read again for each sync, so each work gets the
                    // environment that is current when the batch is built.
                    val workEnvironment = workEnvironmentManager.getWorkEnvironment()
                    val work = it.generateWork(workEnvironment)
                    workSyncActionMap[work] = it
                }
                executeCalendarSyncWork(workSyncActionMap)
            }
        }
        // Refills the queue from the file on submitDispatcher without emitting it. Restored syncs
        // run with the next emit.
        restoreFromOfflineSyncFile()
    }

    /**
     * @param isNewAction
     *   Indicate if to update the database and report success right away when [immediateCalendarSync] supports
     *   offline.
     */
    fun submit(immediateCalendarSync: ImmediateCalendarSync, isNewAction: Boolean = true) {
        // Runs on submitDispatcher, so the merge and the later emit cannot interleave with another
        // submit or drop.
        calendarSyncScope.launch(submitDispatcher) {
            // Optimistic path for new offline-capable actions: the local database is written and
            // success is reported before the server is contacted. Resubmissions pass false to skip
            // this.
            if (isNewAction && immediateCalendarSync.isSupportOffline) {
                immediateCalendarSync.updateDb()
                // Child coroutine on the same dispatcher. delay suspends without blocking it, so
                // the merge below goes on while the success callback waits DELAY_MILLIS.
                launch {
                    delay(DELAY_MILLIS)
                    immediateCalendarSync.invokeCallback(CalendarSyncResult(true))
                }
            }
            val (successToMerge, consumedSyncList, offlineSyncList) =
                mergeCalendarSyncToQueue(immediateCalendarSync)
            // Joining ensures the file holds the merged offline sync before the queue is emitted
            // and its work can finish and remove that entry again.
            val fileUpdatingJob = updateOfflineSyncFile(consumedSyncList, offlineSyncList)
            fileUpdatingJob.join()
            // When mergeSync returns null, both syncs are gone from queue and file and nothing is
            // emitted.
            if (successToMerge) {
                emitCalendarSync()
            }
        }
    }

    /**
     * Drop the syncs of the given events from the queue and from the offline sync file.
     */
    fun dropCalendarSync(eventIdInfoList: List<IfCalendarEventIdInfo>, ignoreRecurrenceId: Boolean = false) {
        // Example: with ignoreRecurrenceId true, a sync of id 7 with any recurrenceId matches an
        // info with id 7. With it false, both id and recurrenceId must be equal.
        val dropCondition: (IfCalendarSync) -> Boolean = { calendarSync ->
            eventIdInfoList.any {
                    calendarSync.id == it.id && (calendarSync.recurrenceId == it.recurrenceId || ignoreRecurrenceId)
                }
        }
        // The queue and file updates are launched on different dispatchers with no ordering
        // between them.
        calendarSyncScope.launch(submitDispatcher) {
            calendarSyncQueue.removeIf(dropCondition)
        }
        calendarSyncScope.launch(offlineCacheDispatcher) {
            val offlineSyncList = loadOfflineSyncFile()
            saveOfflineSyncFile(offlineSyncList.filterNot(dropCondition))
        }
    }

    fun updateCalendarSyncByCalendar(calendarIds: Set<String>) {
        // Syncs whose new event has no originalCalId stay in place. Only syncs that name a
        // calendar missing from calendarIds are dropped.
        val dropCondition: (IfCalendarSync) -> Boolean = { calendarSync ->
            val originalCalId = calendarSync.getNewEvent()?.originalCalId
            (originalCalId != null) && !calendarIds.contains(originalCalId)
        }
        calendarSyncScope.launch(submitDispatcher) {
            calendarSyncQueue.removeIf(dropCondition)
        }
        calendarSyncScope.launch(offlineCacheDispatcher) {
            val offlineSyncList = loadOfflineSyncFile()
            saveOfflineSyncFile(offlineSyncList.filterNot(dropCondition))
        }
    }

    fun getCalendarSyncs(): List<IfCalendarSync> {
        // Returns a copy so callers never iterate the live queue.
        return calendarSyncQueue.toList()
    }

    /**
     * @return
     *   #1: success to merge or not.
     *   #2: action or list of actions to consolidate. (Used to clear target IfCalendarSyncs from the offline sync
     *   file.)
     *   #3: the new OfflineCalendarSync, if any. (Used to insert the OfflineCalendarSync into the offline sync file.)
     */
    private fun mergeCalendarSyncToQueue(
        immediateCalendarSync: ImmediateCalendarSync,
    ): Triple<Boolean, List<IfCalendarSync>, List<OfflineCalendarSync>> {
        // Only the first queued sync with the same id and recurrenceId is taken out and merged.
        val actionToMerge = calendarSyncQueue.firstOrNull {
            it.id == immediateCalendarSync.id && it.recurrenceId == immediateCalendarSync.recurrenceId
        }
        actionToMerge?.let { calendarSyncQueue.remove(it) }
        val newAction = IfCalendarSync.mergeSync(immediateCalendarSync, actionToMerge)
        val successToMerge = (newAction != null)
        // Nullable list, because actionToMerge may be absent; the nulls are filtered out before
        // returning.
        val consumedSyncList = arrayListOf<IfCalendarSync?>()
        var offlineSync: OfflineCalendarSync? = null
        val offlineSyncList = arrayListOf<OfflineCalendarSync>()
        when {
            // mergeSync gave no result, so the queued sync and the submitted one are both removed
            // from the file and neither stays in the queue.
            newAction == null -> {
                consumedSyncList += actionToMerge
                consumedSyncList += immediateCalendarSync
            }
            // The merged result is stored as an OfflineCalendarSync with its newEvent copied over.
            // The old queued sync is marked for removal from the file and the new one for
            // insertion.
            newAction.isSupportOffline -> {
                offlineSync = newAction.toOfflineCalendarSync()
                offlineSync.newEvent = newAction.newEvent
                calendarSyncQueue += offlineSync
                consumedSyncList += actionToMerge
                offlineSyncList += offlineSync
            }
            else -> {
                // Syncs without offline support stay only in memory and are never written to the
                // file.
                calendarSyncQueue += newAction
            }
        }
        return Triple(
            successToMerge,
            consumedSyncList.filterNotNull(),
            offlineSyncList,
        )
    }

    /**
     * Emits whatever is queued. The returned Job lets a caller wait until the batch has been
     * handed to the flow.
     */
    fun submitCalendarSync(): Job {
        return calendarSyncScope.launch(submitDispatcher) {
            emitCalendarSync()
        }
    }

    private suspend fun emitCalendarSync() {
        // Snapshot then clear, so syncs added while the batch runs wait for the next emit. Failed
        // syncs come back through tryHandleNonEtagError.
        val syncList = calendarSyncQueue.toList()
        calendarSyncQueue.clear()
        calendarSyncExecutionFlow.emit(syncList)
    }

    private fun updateOfflineSyncFile(
        toBeRemovedSyncs: List<IfCalendarSync> = emptyList(),
        toBeInsertedOfflineSyncs: List<OfflineCalendarSync> = emptyList(),
    ): Job {
        return calendarSyncScope.launch(offlineCacheDispatcher) {
            // Only syncs that convert to a file entry can be removed; others map to null and are
            // skipped.
            val toBeRemovedOfflineSyncs = toBeRemovedSyncs.mapNotNull { it.toOfflineCalendarSyncForFile() }
            if (toBeRemovedOfflineSyncs.isEmpty() && toBeInsertedOfflineSyncs.isEmpty()) {
                return@launch
            }
            val oldOfflineSyncList = loadOfflineSyncFile()
            // Inserted entries are first subtracted and then appended, so an equal existing entry
            // is moved to the end rather than duplicated. Example: file [A, B], remove [A], insert
            // [B] gives [B].
            val updatedOfflineSyncList = (oldOfflineSyncList - toBeRemovedOfflineSyncs.toSet() - toBeInsertedOfflineSyncs.toSet()) + toBeInsertedOfflineSyncs
            saveOfflineSyncFile(updatedOfflineSyncList)
        }
    }

    private fun restoreFromOfflineSyncFile(): Job {
        return calendarSyncScope.launch(submitDispatcher) {
            val offlineSyncList = loadOfflineSyncFile()
            // Clearing first makes the queue equal the file contents, replacing anything already
            // queued.
            calendarSyncQueue.clear()
            calendarSyncQueue.addAll(offlineSyncList)
        }
    }

    private fun saveOfflineSyncFile(offlineCalendarSyncList: List<OfflineCalendarSync>) {
        ObjectFileUtilities.saveObjectToJsonFile(
            Common.getCalendarSync(context),
            offlineCalendarSyncList,
            object : TypeToken<List<OfflineCalendarSync>>() {}.type,
        )
    }

    private fun loadOfflineSyncFile(): List<OfflineCalendarSync> {
        // A missing or unreadable file yields null from the loader, treated as an empty list.
        return ObjectFileUtilities.loadObjectByJsonFile(
            Common.getCalendarSync(context),
            object : TypeToken<List<OfflineCalendarSync>>() {}.type,
        ) ?: emptyList()
    }

    private fun executeCalendarSyncWork(workSyncActionMap: LinkedHashMap<AbstractWork<*>, IfCalendarSync>) {
        val workEnvironment = workEnvironmentManager.getWorkEnvironment()
        // The false constructor flag and isToStopWhenError returning false let every child request
        // run even after one fails.
        val calendarEventCompoundWork = object : AbstractApiCompoundWork<CompoundResponseVo>(workEnvironment, false) {

            // Collects syncs whose child work succeeded, so onHandleResponse can remove them from
            // the offline file.
            val successSyncs: MutableList<IfCalendarSync> = mutableListOf()

            override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
                // DummyWork entries are not sent; they are treated as consumed in
                // onHandleResponse.
                return workSyncActionMap.keys.filterIsInstance<AbstractApiRequestWork<*, *>>()
            }

            override fun onPostHandleChildResponse(childIndex: Int, work: AbstractApiRequestWork<*, *>) {
                // A work not found in the map gets no handling.
                workSyncActionMap[work]?.let { action ->
                    if (work.isSuccess) {
                        onSuccessCalendarChildWork(action, work)
                        successSyncs += action
                    } else {
                        onFailCalendarChildWork(action, work)
                    }
                }
            }

            override fun onHandleResponse(responseVo: CompoundResponseVo) {
                // Syncs whose generated work is a DummyWork are treated as completed without a
                // request.
                val consumedCalendarEventActions: LinkedHashMap<AbstractWork<*>, IfCalendarSync> = linkedMapOf()
                workSyncActionMap.forEach { (work, action) ->
                    if (work is DummyWork) {
                        consumedCalendarEventActions[work] = action
                    }
                }
                val consumedJobs = successSyncs + consumedCalendarEventActions.values
                // Removes completed syncs from the file. Failed offline syncs stay in the file and
                // are requeued by the error handler.
                updateOfflineSyncFile(consumedJobs)
            }

            override fun isToStopWhenError(): Boolean = false

        }

        val workStatusHandler = object : SimpleWorkStatusHandler<CompoundResponseVo>() {

            override fun onPostException(exception: Exception) {
                // A failure of the whole compound work is passed to the general error handler for
                // every sync in the batch.
                workSyncActionMap.forEach { (_, action) -> tryHandleNonEtagError(action, exception) }
            }

        }

        CoroutineWorkExecutorFactory.generateWorkTask(calendarEventCompoundWork, workStatusHandler).execute()
    }

    private fun onSuccessCalendarChildWork(ifCalendarSync: IfCalendarSync, work: AbstractApiRequestWork<*, *>) {
        // Without a login nothing is written locally and no callback is invoked.
        if (!workEnvironmentManager.getWorkEnvironment().isLogin) {
            return
        }

        var calendarEventId: Long? = null
        var icalUid: String? = null

        // Kept only for the log message in the null-result branch.
        val isHasCalendarEventResultWork = work is HasCalendarEventResult
        val calendarEventResult = (work as? HasCalendarEventResult)?.getResult()
        when {
            // DELETE FULL EVENT
            work is HasCalendarEventDeleteResult && work.isFullEventDeleted() -> {
                checkToDeleteEvent(ifCalendarSync)
            }
            // Handle response to non-null result
            calendarEventResult != null -> {
                val calendarEventResponse = calendarEventResult.calendarEventToUpdate
                when {
                    // Neither repeat nor sub event
                    !calendarEventResponse.isRepeatOrSub -> {
                        // Only this branch fills calendarEventId and icalUid. The repeat branch
                        // reports ids inside its own callback or leaves them null.
                        handleNonRepeatEventResponse(ifCalendarSync, calendarEventResponse)
                        calendarEventId = calendarEventResponse.id
                        icalUid = calendarEventResponse.icalUid
                    }
                    // Repeat or sub event
                    else -> {
                        // When true, the callback was handed to listEvent, so returning here
                        // prevents a second success callback.
                        val isToEndTask = handleRepeatOrSubEventResponse(ifCalendarSync, calendarEventResult)
                        if (isToEndTask) {
                            return
                        }
                    }
                }
            }
            // Handle response to null result
            else -> {
                val actionName = ifCalendarSync.action
                val applyPolicy = ifCalendarSync.applyPolicy
                val workName = work.javaClass.simpleName
                LogUtil.e(
                    LOG_TAG,
                    "CalendarEventResult of action $actionName with applyPolicy $applyPolicy is null " +
                        "($workName is HasCalendarEventResult = $isHasCalendarEventResultWork)",
                )
            }
        }

        // Handle callback to new event for ImmediateCalendarSync
        if (ifCalendarSync is ImmediateCalendarSync) {
            // Offline syncs get no callback here, since their success was reported at submit.
            val extraInfo = CalendarSyncResult.ExtraInfoBuilder()
                .newEventId(calendarEventId)
                .newIcalUid(icalUid)
                .latestEventIcal(calendarEventResult?.evtIcalForInviteMail)
                .build()
            ifCalendarSync.invokeCallback(CalendarSyncResult(true, extraInfo = extraInfo))
        }
    }

    private fun checkToDeleteEvent(ifCalendarSync: IfCalendarSync) {
        when {
            // Offline-capable syncs change local data at submit, so nothing is deleted here.
            ifCalendarSync.isSupportOffline -> {}
            ifCalendarSync is ImmediateCalendarSync -> {
                // Any sync that is neither offline-capable nor an ImmediateCalendarSync reaches
                // error() and throws IllegalStateException.
                CalendarEventUtils.deleteEvent(context, ifCalendarSync.icalUid)
            }
            else -> error("Check failed.")
        }
    }

    /** @return true to stop the task */
    private fun handleRepeatOrSubEventResponse(
        ifCalendarSync: IfCalendarSync,
        calendarEventResult: CalendarEventResult,
    ): Boolean {
        val calendarEventResponse = calendarEventResult.calendarEventToUpdate
        when {
            // Handles an action on a single occurrence with no applyPolicy. Offline-capable syncs
            // return false at once, since their local data was written at submit.
            ifCalendarSync.recurrenceId.isNotEmpty() && ifCalendarSync.applyPolicy == null -> { // Not ON/FOLLOWING action
                if (ifCalendarSync.isSupportOffline) {
                    return false
                }
                if (ifCalendarSync.action == IfCalendarSync.Action.DELETE) {
                    CalendarEventUtils.deleteEvent(
                        context,
                        calendarEventResponse.icalUid,
                        ifCalendarSync.recurrenceId,
                    )
                    // After an occurrence is deleted, the main event is refreshed from the
                    // response, carrying reminder changes if the sync differs in notifySettings.
                    updateRepeatMainEvent(ifCalendarSync, calendarEventResponse)
                } else {
                    ifCalendarSync.getNewEvent(true)?.let {
                        CalendarEventUtils.replaceNonRepeatOrSubEvent(context, it)
                    }
                }
            }
            // A single-occurrence sync without applyPolicy is caught by the branch above. So the
            // occurrence-update case of shouldListEvent is reached here only when applyPolicy is
            // set.
            shouldListEvent(ifCalendarSync, calendarEventResponse) -> {
                if (ifCalendarSync.applyPolicy == CalendarEventIntent.ApplyPolicy.FOLLOWING) { // THIS_AND_FOLLOWING
                    // For this-and-following edits, the main event is updated without the reminder
                    // flag before the range is listed again.
                    CalendarEventUtils.updateRepeatMainEvent(context, calendarEventResponse, false)
                }
                // The sync's new event is preferred; the server response is used when there is
                // none.
                val calendarEventToList = ifCalendarSync.getNewEvent(true) ?: calendarEventResponse
                // The callback waits for listing to finish, so dbUpdated can tell the caller
                // whether the local database changed.
                CalendarEventHelper.listEvent(calendarEventToList.startDateTime) { dbUpdated: Boolean ->
                    (ifCalendarSync as? ImmediateCalendarSync)?.let { immediateCalendarSync ->
                        val extraInfo = CalendarSyncResult.ExtraInfoBuilder()
                            .isDbUpdated(dbUpdated)
                            .newEventId(calendarEventResponse.id)
                            .newIcalUid(calendarEventResponse.icalUid)
                            .latestEventIcal(calendarEventResult.evtIcalForInviteMail)
                            .build()
                        immediateCalendarSync.invokeCallback(CalendarSyncResult(true, extraInfo = extraInfo))
                    }
                }
                // True stops onSuccessCalendarChildWork before its own callback, leaving the
                // listEvent callback as the only one.
                return true
            }
            else -> {
                if (ifCalendarSync.action == IfCalendarSync.Action.DELETE) {
                    // For a delete that neither lists nor targets one occurrence without policy,
                    // the original event's date is removed locally before the main event is
                    // refreshed.
                    CalendarEventUtils.deleteDateTime(
                        context,
                        ifCalendarSync.requireOriginalEvent(),
                    )
                }
                updateRepeatMainEvent(ifCalendarSync, calendarEventResponse)
            }
        }
        return false
    }

    /**
     * Update repeat-main event to database.
     */
    private fun updateRepeatMainEvent(
        ifCalendarSync: IfCalendarSync,
        calendarEventResponse: CalendarEvent,
    ) {
        // True when the sync changes notifySettings, so the main event update also refreshes
        // reminders.
        val hasReminderDiff = ifCalendarSync.hasDifference { notifySettings }
        CalendarEventUtils.updateRepeatMainEvent(context, calendarEventResponse, hasReminderDiff)
    }

    private fun shouldListEvent(ifCalendarSync: IfCalendarSync, responseEvent: CalendarEvent): Boolean {
        return when {
            // Checks in order: a create, a this-and-following edit, an update of one occurrence,
            // or a time change compared with the stored event.
            ifCalendarSync.action == IfCalendarSync.Action.CREATE -> true
            ifCalendarSync.applyPolicy == CalendarEventIntent.ApplyPolicy.FOLLOWING -> true
            ifCalendarSync.action == IfCalendarSync.Action.UPDATE && ifCalendarSync.recurrenceId.isNotEmpty() ->
                true
            hasTimeDifference(ifCalendarSync, responseEvent) -> true
            else -> false
        }
    }

    private fun hasTimeDifference(ifCalendarSync: IfCalendarSync, responseEvent: CalendarEvent): Boolean {
        val beforeEvent = ifCalendarSync.eventFromDb
        // Compares the event stored before the sync with the server response, taking the
        // applyPolicy into account.
        val difference = CalendarEventCalculator.difference(beforeEvent, responseEvent, ifCalendarSync.applyPolicy)
        return difference.hasTimeDifference()
    }

    private fun handleNonRepeatEventResponse(
        ifCalendarSync: IfCalendarSync,
        responseEvent: CalendarEvent,
    ) {
        val oldEventId: Long
        val newEvent: CalendarEvent
        // A create replaces the local event kept under the sync's id with the server event, which
        // may carry a different id.
        if (ifCalendarSync.action == IfCalendarSync.Action.CREATE) {
            val eventDifferential = ifCalendarSync.eventDifferential
            // Only an explicit false counts; a missing differential keeps the response as is.
            if (eventDifferential?.isVisible == false) {
                newEvent = responseEvent.copy(isVisible = false)
                // The response is copied as invisible, and an extra update with policy ALL is
                // submitted with an empty callback so the invisible state is also sent to the
                // server.
                val updateWithNoImapSync = ImmediateCalendarSync.generateForUpdate(
                    CalendarEventIntent.ApplyPolicy.ALL,
                    newEvent,
                    responseEvent,
                    { _, _ -> },
                )
                submit(updateWithNoImapSync)
            } else {
                newEvent = responseEvent
            }
            oldEventId = ifCalendarSync.id
            // The old local row is removed before the new one is written, and observers learn the
            // (old id, new id) mapping.
            CalendarEventUtils.deleteEvent(context, oldEventId)
            _calendarIdChangedLiveData.post(Pair(oldEventId, newEvent.id))
        } else {
            newEvent = responseEvent
        }
        // Every non-repeat success ends by writing the resulting event into the local database.
        CalendarEventUtils.replaceNonRepeatOrSubEvent(context, newEvent)
    }

    private fun onFailCalendarChildWork(ifCalendarSync: IfCalendarSync, work: AbstractApiRequestWork<*, *>) {
        val e = work.exception
        // An invalid-parameter error on an update or delete is handled as an expired etag and
        // leads to a re-fetch. Creates and all other errors take the general path.
        if (e is WebApiErrorException && ApiBaseCalendarRequest.isInvalidParameterError(e.webApiError.errorCode)
            && ifCalendarSync.action != IfCalendarSync.Action.CREATE
        ) {
            tryHandleEtagExpired(ifCalendarSync)
        } else {
            tryHandleNonEtagError(ifCalendarSync, e)
        }
    }

    // Handle a sync rejected because of an expired etag
    private fun tryHandleEtagExpired(ifCalendarSync: IfCalendarSync) {
        // try to get latest event to check if dataSync should push again
        val workEnvironment = workEnvironmentManager.getWorkEnvironment()
        // Fetches the current server copy of the event by id and original recurrence id.
        val newWork = CalendarEventGetWork(
            workEnvironment,
            ifCalendarSync.id,
            ifCalendarSync.originalRecurrenceId,
        )
        val workStatusHandler = object : SimpleWorkStatusHandler<CalendarEventResult>() {

            override fun onPostResult(calendarEventResult: CalendarEventResult) {
                val calendarEventResponse = calendarEventResult.calendarEventToUpdate
                val newEvent = ifCalendarSync.getNewEvent(true)
                // The sync is resubmitted when the new event exists and its repeat flag equals the
                // fetched one's, or when the sync itself changes isRepeatEvent.
                if (newEvent != null &&
                    calendarEventResponse.isRepeatEvent == newEvent.isRepeatEvent ||
                    ifCalendarSync.hasDifference { isRepeatEvent }
                ) {
                    val immediateCalendarSync =
                        getImmediateSyncWithAppliedResponseEvent(ifCalendarSync, calendarEventResponse)
                    // isNewAction false skips the optimistic database write and early success
                    // callback, which already happened for the first attempt.
                    submit(immediateCalendarSync, false)
                } else {
                    // remove old event and drop sync since repeat/non-repeat status has been changed
                    val eventIds = mutableListOf(ifCalendarSync.id).apply {
                        if (!calendarEventResponse.isInvitedEvent) {
                            CalendarEventUtils.querySameIcalUidEventId(
                                context,
                                calendarEventResponse,
                            )?.let {
                                add(it)
                            }
                        }
                    }
                    eventIds.forEach {
                        CalendarEventUtils.deleteEvent(context, it)
                        _calendarIdChangedLiveData.post(Pair(it, null))
                    }
                    // The sync is dropped from the offline file only. Because emit already cleared
                    // the queue, it is not queued again.
                    updateOfflineSyncFile(listOf(ifCalendarSync))

                    val sync =
                        if (ifCalendarSync is ImmediateCalendarSync && !ifCalendarSync.isSupportOffline) {
                            ifCalendarSync
                        } else {
                            null
                        }
                    // Only immediate syncs without offline support report this failure; offline
                    // ones already reported success.
                    sync?.invokeCallback(CalendarSyncResult(false, CalendarEventRepeatStatusChangedException()))
                }
            }

            override fun onPostException(exception: Exception) {
                // A failed re-fetch falls back to the general error handling for the same sync.
                tryHandleNonEtagError(ifCalendarSync, exception)
            }

        }
        CoroutineWorkExecutorFactory.generateWorkTask(newWork, workStatusHandler).execute()
    }

    private fun getImmediateSyncWithAppliedResponseEvent(
        ifCalendarSync: IfCalendarSync,
        responseEvent: CalendarEvent,
    ): ImmediateCalendarSync {
        val mergeEvent = when {
            // When the policy depends on a virtual occurrence, the fetched event keeps the
            // original occurrence's start, end and repeatIndex. Otherwise the response is used
            // unchanged.
            ifCalendarSync.applyPolicy?.relyOnTimeOfVirtualEvent() == true -> {
                val originEvent = ifCalendarSync.requireOriginalEvent()
                responseEvent.copy(
                    startDateTime = originEvent.startDateTime,
                    endDateTime = originEvent.endDateTime,
                    repeatIndex = originEvent.repeatIndex,
                )
            }
            else -> responseEvent
        }
        // For immediate syncs, eventDifferential and currentEventDifferential are merged. Other
        // syncs use eventDifferential, or an empty one when it is null.
        val sourceEventDifferential = when (ifCalendarSync) {
            is ImmediateCalendarSync -> CalendarEventCalculator.merge(
                ifCalendarSync.eventDifferential,
                ifCalendarSync.currentEventDifferential,
            )
            else -> ifCalendarSync.eventDifferential ?: CalendarEventDifferential()
        }
        // The response with the merged differential applied becomes originalEvent of the rebuilt
        // sync.
        val patchedEvent = CalendarEventCalculator.patchDifferential(mergeEvent, sourceEventDifferential)
        // newEvent applies only eventDifferential for immediate syncs; offline syncs use the
        // response event as is.
        val newEvent = if (ifCalendarSync is ImmediateCalendarSync) {
            CalendarEventCalculator.patchDifferential(
                mergeEvent,
                ifCalendarSync.eventDifferential
                    ?: CalendarEventDifferential(),
            )
        } else {
            mergeEvent
        }
        val newEventDifferential =
            if (ifCalendarSync is ImmediateCalendarSync) {
                ifCalendarSync.currentEventDifferential
            } else {
                ifCalendarSync.eventDifferential ?: CalendarEventDifferential()
            }
        // The rebuilt sync keeps action, ids, policy, callback and invite mail info of the failed
        // sync, so the resubmit merges with any queued sync for the same occurrence.
        return ImmediateCalendarSync(
            action = ifCalendarSync.action,
            id = ifCalendarSync.id,
            recurrenceId = ifCalendarSync.recurrenceId,
            eventDifferential = ifCalendarSync.eventDifferential,
            applyPolicy = ifCalendarSync.applyPolicy,
            originalEvent = patchedEvent,
            newEvent = newEvent,
            currentEventDifferential = newEventDifferential,
            callback = (ifCalendarSync as? ImmediateCalendarSync)?.callback,
            inviteMailInfo = ifCalendarSync.tryToGetInviteMailInfo(),
        )
    }

    private fun tryHandleNonEtagError(
        ifCalendarSync: IfCalendarSync,
        e: Exception,
    ) {
        // Errors that cannot recover, and deleted invited events, drop the sync from queue and
        // file and report the error.
        if (e is CalendarNotRecoverSyncException || isInvitedEventDeleted(ifCalendarSync, e)) {
            // drop
            dropCalendarSync(listOf(ifCalendarSync))
            tryToShowError(ifCalendarSync, e)
        } else {
            when (ifCalendarSync) {
                is OfflineCalendarSync -> {
                    // keep
                    calendarSyncScope.launch(submitDispatcher) {
                        calendarSyncQueue += ifCalendarSync
                    }
                }
                is ImmediateCalendarSync -> {
                    // An immediate sync that still carries changes is converted to an offline sync
                    // and queued without merging. One with no changes is discarded.
                    if (ifCalendarSync.eventDifferential?.hasDifference() == true) {
                        // from immediate to offline sync
                        val offlineSync = ifCalendarSync.toOfflineCalendarSync()
                        calendarSyncScope.launch(submitDispatcher) {
                            calendarSyncQueue += offlineSync
                        }
                    }
                    // Offline-capable syncs reported success at submit, so only others get the
                    // error callback.
                    if (!ifCalendarSync.isSupportOffline) {
                        tryToShowError(ifCalendarSync, e)
                    }
                }
            }
        }
    }

    private fun isInvitedEventDeleted(ifCalendarSync: IfCalendarSync, e: Exception): Boolean {
        // Only syncs that change inviteStatus are tested, and only error code 117 counts.
        if (ifCalendarSync.eventDifferential?.hasDifference { inviteStatus } == true) {
            return (e is WebApiErrorException) && e.webApiError.errorCode == 117
        }
        return false
    }

    private fun tryToShowError(ifCalendarSync: IfCalendarSync, e: Exception) {
        // Guards callers of this helper so offline-capable syncs, which already reported success,
        // never get a failure callback.
        if (ifCalendarSync is ImmediateCalendarSync && !ifCalendarSync.isSupportOffline) {
            ifCalendarSync.invokeCallback(CalendarSyncResult(false, e))
        }
    }

    companion object {
        private const val LOG_TAG = "CalendarSyncManager"

        /**
         * Wait before the optimistic success callback for offline-capable new actions in submit.
         */
        private const val DELAY_MILLIS = 1000L

        /**
         * Each call creates its own executor, so the three default dispatchers are three distinct
         * threads. Each one serialises the work launched on it.
         */
        private fun getSingleThreadDispatcher(): ExecutorCoroutineDispatcher {
            val singleThreadExecutor = Executors.newSingleThreadExecutor()
            return singleThreadExecutor.asCoroutineDispatcher()
        }
    }

}
