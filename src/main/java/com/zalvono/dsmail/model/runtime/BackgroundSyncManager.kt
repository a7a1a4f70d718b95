/*
 * Schedules and runs mail and calendar background sync, and keeps a queue of pending sync actions
 * that is saved to a JSON file after every change. resetTimer starts or cancels a repeating
 * elapsed-realtime alarm aimed at BackgroundSyncReceiver. It runs whenever the app moves between
 * foreground and background, a network comes or goes, or the runtime flag changes. requestToSync
 * posts a sync run onto a dedicated HandlerThread. Each run drains the queue into a
 * BackgroundAllPrimaryWork and then runs the secondary and calendar works one after another,
 * blocking. Failed actions come back through a single and are merged into the queue in timestamp
 * order. release stops the thread and unregisters the callbacks.
 */
package com.zalvono.dsmail.model.runtime

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Pair
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.App
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.preference.PushPreferenceUtils
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.dsmail.model.work.BackgroundAllPrimaryWork
import com.zalvono.dsmail.model.work.BackgroundAllSecondaryWork
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.model.work.calendar.CalendarItemListWork
import com.zalvono.dsmail.receivers.BackgroundSyncReceiver
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.util.NetworkUtils
import com.zalvono.sylib.util.ObjectFileUtilities
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.synointeractableinfo.InfoSender
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import java.util.Collections
import java.util.concurrent.TimeUnit

class BackgroundSyncManager(
    private val context: Context
) {
    /**
     * Set by requestToStartSync and requestToStopSyncAndClearAllAction; it is one of the four
     * conditions isToSync ANDs, so while it is false the alarm is cancelled and every sync entry
     * point returns early.
     */
    private var ableToSyncByRuntimeStatus: Boolean = false
    private var handlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * Holds works while they run, keyed by their concrete class. canDoSync treats a non-empty map
     * as a run in progress, and requestToStopSyncAndClearAllAction aborts whatever is held here.
     */
    private val currentWorkMap = HashMap<Class<*>, AbstractWork<*>>()
    private val appCallback = object : PassCodeObserver.AppCallback {
        override fun onForeground() {
            // Sync only once the GDPR agreement has been accepted
            val observable = GDPRHelper.getAgreementInfoOnGdprAgreed(context)
            // Only agreed emissions pass the filter. The subscription is kept so onBackground can
            // dispose it if the app leaves the foreground before agreement arrives.
            gdprDisposable = observable.filter { agreement -> agreement.isAgreed }
                    .subscribe({ ableToSync ->
                triggerBackgroundToForeground()
            }) { throwable ->
                LogUtil.e(LOG_TAG, "getAgreementInfoOnGdprAgreed error: ", throwable)
            }
        }

        override fun onBackground() {
            gdprDisposable?.let { disposable ->
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
            // Runs whether or not a subscription was pending, so leaving the foreground always
            // re-evaluates the alarm.
            triggerForegroundToBackground()
        }
    }
    /**
     * isToSync is checked again at run time because login, network or agreement may have changed
     * since the post.
     */
    private val backgroundSyncRunnable = Runnable {
        if (isToSync) {
            doBackgroundSync()
        }
    }
    internal val backgroundSyncActionHelper: BackgroundSyncManager.BackgroundSyncActionHelper
    /**
     * Alarm for automatic sync task.
     */
    private val backgroundSyncPendingIntent: PendingIntent
    /**
     * Starts as the inbox, is replaced through updateDataSourceInfo and is passed to every primary
     * work built here.
     */
    private var dataSourceInfo: DataSourceInfo = DataSourceInfo.generateByMailbox(MailboxInfo.INBOX_ID)
    private var gdprDisposable: Disposable? = null
    private var failedActionDisposable: Disposable? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Looked up on each access, so it is null whenever the app has no user component.
     */
    private val calendarSyncManager: CalendarSyncManager?
        get() {
            val userComponent = App.getInstance().getUserComponent()
            return userComponent?.calendarSyncManager()
        }

    /**
     * The looper thread is started before the Handler is built on it. The pending intent is
     * assigned before registerNetWorkCallback, so a resetTimer from the network callback finds it
     * set.
     */
    init {
        // This HandlerThread is primary for doing background sync
        handlerThread = HandlerThread(
            THREAD_NAME__BACKGROUND_SYNC
        )
            .apply { start() }
        backgroundHandler = Handler(handlerThread!!.looper)

        backgroundSyncActionHelper = BackgroundSyncManager.BackgroundSyncActionHelper(context)

        PassCodeObserver.registerAppCallback(appCallback)

        val intent = Intent(
            context,
            BackgroundSyncReceiver::class.java
        ).setAction("com.zalvono.dsmail.ACTION_BACKGROUND_SYNC")
        // The same PendingIntent instance is used by setRepeating and cancel, so stopTimer cancels
        // exactly the alarm that startTimer set.
        backgroundSyncPendingIntent = PendingIntent.getBroadcast(
            context,
            0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        registerNetWorkCallback()
    }

    private fun registerNetWorkCallback() {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return
        // Both gaining and losing a cellular or Wi-Fi network call resetTimer, so the alarm
        // follows the connectivity that isToSync reads.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                private var isAvailable = false

                // A Handler built without a Looper binds to the looper of the thread that
                // constructs the manager, so that thread needs one.
                private val handler = Handler()
                override fun onAvailable(network: Network) {
                    isAvailable = true
                    resetTimer()
                }

                override fun onLost(network: Network) {
                    isAvailable = false
                    // A loss is acted on only after 3000 ms. If another network becomes available
                    // in that time, as in a Wi-Fi to cellular handover, isAvailable is true again
                    // and this reset is skipped, because onAvailable has already reset the timer.
                    handler.postDelayed({
                        if (isAvailable) {
                            return@postDelayed
                        }
                        resetTimer()
                    }, 3000)
                }
            }.also { networkCallback = it }
        )
    }

    private fun triggerBackgroundToForeground() {
        // The URL receiver update, info sync and foreground sync run on a new thread so the GDPR
        // subscriber is not blocked; resetTimer below does not wait for them.
        Thread{
            IntentActionHelper.updateOpenUrlReceiver()

            InfoSender.sync()

            doBackgroundToForegroundSync()

        }.start()
        resetTimer()


    }

    private fun triggerForegroundToBackground() {
        resetTimer()
    }

    private fun resetTimer() {
        if (isToSync) {
            startTimer()
        } else {
            stopTimer()
        }
        // The last background pair time is cleared whether the alarm was started or cancelled.
        PushPreferenceUtils.clearLastBackgroundPairTime(context)
    }

    private fun startTimer() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return

        try {
            // The first trigger is the current elapsed time, so the alarm fires at once and then
            // every duration, which is 3,600,000 ms. Setting it again with an equal PendingIntent
            // replaces the earlier alarm instead of adding one.
            alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                duration,
                backgroundSyncPendingIntent
            )
        } catch (e: Exception) {
            LogUtil.e(LOG_TAG, "startTimer failed", e)
        }

    }

    private fun stopTimer() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return
        alarmManager.cancel(backgroundSyncPendingIntent)
    }

    fun requestToSync() {
        backgroundHandler?.apply {
            // Removing before posting collapses a request that is still queued, so several calls
            // before the handler runs produce one sync. After release the handler is null and
            // nothing is posted.
            removeCallbacks(backgroundSyncRunnable)
            post(backgroundSyncRunnable)
        }
    }

    fun requestToStartSync() {
        ableToSyncByRuntimeStatus = true
        resetTimer()
    }

    fun requestToStopSyncAndClearAllAction() {
        // The flag is cleared and the alarm cancelled first. Then running works are aborted and
        // the failed-action subscription is disposed so late failures are not requeued, and
        // finally the queue is emptied and saved.
        ableToSyncByRuntimeStatus = false
        resetTimer()

        for (work in currentWorkMap.values) {
            work.abort()
        }
        currentWorkMap.clear()
        failedActionDisposable?.dispose()
        failedActionDisposable = null

        backgroundSyncActionHelper.clearAllAction()
    }

    /**
     * When no primary work is running, only the queue decides the result; otherwise the work's own
     * unfinished flag also counts.
     */
    fun isWithUnSyncActions(): Boolean {
        val isActionListEmpty = backgroundSyncActionHelper.actionList.isEmpty()
        val backgroundAllPrimaryWork =
            currentWorkMap.get(BackgroundAllPrimaryWork::class.java) as? BackgroundAllPrimaryWork
        val isSyncActionUnFinished = backgroundAllPrimaryWork?.isSyncActionUnFinished ?: false
        return !isActionListEmpty || isSyncActionUnFinished
    }

    fun requestToSchedulingSync() {
        // Runs on a new thread rather than the handler thread; the @Synchronized sync methods
        // serialize it with other runs.
        Thread { doSchedulingSync() }.start()
    }

    private val isToSync: Boolean
        get() {
            val isNetworkConnected = NetworkUtils.isNetworkConnected(context)
            val agreed = GDPRHelper.getAgreementInfo(context).isAgreed()
            // All four must hold: the runtime flag is set, a user is logged in, a network is
            // connected and the GDPR agreement is accepted.
            return ableToSyncByRuntimeStatus && isLogin && isNetworkConnected && agreed
        }

    private val isLogin: Boolean
        get() {
            // Without a top manager component the user counts as logged out.
            val topManagerComponent = App.getInstance()
                .topManagerComponent
                ?: return false
            return topManagerComponent.loginManager().isLogin
        }

    fun updateDataSourceInfo(info: DataSourceInfo) {
        this.dataSourceInfo = info
    }

    fun release() {
        // Quitting drops pending posts. Afterwards requestToSync and addAction do nothing, because
        // backgroundHandler is null, and neither a foreground/background switch nor a network
        // change reaches this manager, so it no longer sets or cancels the alarm.
        handlerThread?.quit()
        handlerThread = null
        backgroundHandler = null
        PassCodeObserver.unregisterAppCallback(appCallback)
        networkCallback?.let { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        networkCallback = null
    }

    private fun canDoSync(): Boolean {
        // The sync methods are @Synchronized on this manager, so runs from different threads take
        // turns, and a non-empty currentWorkMap makes a run return early.
        return isToSync && currentWorkMap.isEmpty()
    }

    @Synchronized
    private fun doBackgroundToForegroundSync() {
        if (!canDoSync()) {
            return
        }

        // Draining empties the saved queue before the work runs. Actions that fail return through
        // addFailedActionList.
        val actionList = backgroundSyncActionHelper.retrieveActionListForBackup()
        val env = StatusManager.getMailWorkEnvironmentInstance()
        val primaryWork = BackgroundAllPrimaryWork.generateInstance(env, dataSourceInfo, actionList)
        val secondaryWork = BackgroundAllSecondaryWork.generateInstanceForBgToFg(env)

        // Primary, secondary and calendar works run one after another on this thread, each waiting
        // for the previous one to finish.
        doBackGroundAllPrimaryWork(primaryWork)
        doWork(secondaryWork)
        doCalendarWorks(env)
    }

    /**
     * The same with {@link #doBackgroundSync()} except doing primary work only
     */
    @Synchronized
    private fun doSchedulingSync() {
        if (!canDoSync()) {
            return
        }
        val env = StatusManager.getMailWorkEnvironmentInstance()
        // The scheduling instance takes no action list, so the queued actions stay in the file.
        val primaryWork = BackgroundAllPrimaryWork.generateInstanceForSchedule(env, dataSourceInfo)
        doBackGroundAllPrimaryWork(primaryWork)
    }

    @Synchronized
    private fun doBackgroundSync() {
        if (!canDoSync()) {
            return
        }
        val actionList = backgroundSyncActionHelper.retrieveActionListForBackup()
        val env = StatusManager.getMailWorkEnvironmentInstance()
        val primaryWork = BackgroundAllPrimaryWork.generateInstance(env, dataSourceInfo, actionList)
        val secondaryWork = BackgroundAllSecondaryWork.generateInstanceForBackground(env)

        doBackGroundAllPrimaryWork(primaryWork)
        doWork(secondaryWork)
        // Background runs do calendar works only when prefetch is allowed, while foreground runs
        // always do them.
        if (Utilities.isAbleToPrefetch(context)) {
            doCalendarWorks(env)
        }
    }


    private fun doBackGroundAllPrimaryWork(backgroundAllPrimaryWork: BackgroundAllPrimaryWork) {
        // The failed-list subscription is made in preWork, after the work is registered in the map
        // and before it starts running.
        doWork(backgroundAllPrimaryWork) {
            failedActionDisposable =
                backgroundAllPrimaryWork.singleFailedActionList.subscribe { actionPairList ->
                    backgroundSyncActionHelper.addFailedActionList(actionPairList)
                }
        }
    }

    private fun doCalendarWorks(workEnvironment: WorkEnvironment) {
        // With the plugin enabled, a calendar sync is submitted and the event list work runs. If
        // the plugin is only supported, the item list work runs instead. Otherwise nothing
        // happens.
        if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment)) {
            calendarSyncManager?.submitCalendarSync()
            doWork(CalendarEventListComplexWork.generateInstanceForBackgroundSync(workEnvironment))
        } else if (CalendarPluginUtils.isSupportCalendarPlugin) {
            doWork(CalendarItemListWork(workEnvironment))
        }
    }

    /**
     * Blocking: the work is registered, preWork runs, doWork runs on the calling thread, and the
     * work is then unregistered.
     */
    private fun doWork(work: AbstractWork<*>, preWork: () -> Unit = {}) {
        currentWorkMap[work.javaClass] = work
        preWork()
        work.doWork()
        currentWorkMap.remove(work.javaClass)
    }

    fun addAction(action: SyncAction, isUndo: Boolean) {
        // Queue writes for new actions happen on the handler thread. After release the action is
        // dropped, because the handler is null.
        backgroundHandler?.post {
            backgroundSyncActionHelper.addAction(action, isUndo)
        }
    }

    /**
     * Owns the in-memory action queue and writes it to the Common.getSyncAction file after each
     * change. It loads from that file at construction, so queued actions outlive the process. The
     * Gson builder carries SyncActionAdapter so SyncAction subclasses round-trip.
     */
    internal class BackgroundSyncActionHelper(private val context: Context) {
        private val gsonBuilder: GsonBuilder = ObjectFileUtilities.getBaseGsonFireBuilder()
            .createGsonBuilder()
            .apply { registerTypeAdapter(SyncAction::class.java, SyncActionAdapter()) }
        private val mDataSet: BackgroundSyncManager.BackgroundSyncActionDataSet = load()
        val actionList: List<Pair<SyncAction, Boolean>>
            get() = mDataSet.actionList

        fun save() {
            val syncActionPath = Common.getSyncAction(context)
            ObjectFileUtilities.saveObjectToJsonFile(gsonBuilder, syncActionPath, mDataSet, BackgroundSyncManager.BackgroundSyncActionDataSet::class.java)
        }

        private fun load(): BackgroundSyncManager.BackgroundSyncActionDataSet {
            val syncActionPath = Common.getSyncAction(context)
            val o = ObjectFileUtilities.loadObjectByJsonFile(gsonBuilder, syncActionPath, BackgroundSyncManager.BackgroundSyncActionDataSet::class.java)
            // When the loader returns null, the queue starts empty.
            return o ?: BackgroundSyncManager.BackgroundSyncActionDataSet()
        }

        fun addAction(action: SyncAction, isUndo: Boolean) {
            mDataSet.addAction(action, isUndo)
            save()
        }

        /**
         * Each failed action's error count is raised in place, and actions reaching
         * MAX_ERROR_COUNT are dropped. For example, on its fifth failure the count goes from 4 to
         * 5, and 5 < 5 is false, so the action is not requeued.
         */
        fun addFailedActionList(actionPairList: List<Pair<SyncAction, Boolean>>) {
            val revisedActionPairList = ArrayList<Pair<SyncAction, Boolean>>()
            for (actionPair in actionPairList) {
                val first = actionPair.first
                first.increaseErrorCount()
                if (first.errorCount < MAX_ERROR_COUNT) {
                    revisedActionPairList.add(actionPair)
                }
            }
            mDataSet.addFailedActionList(revisedActionPairList)
            save()
        }

        fun retrieveActionListForBackup(): List<Pair<SyncAction, Boolean>> {
            val actionList = mDataSet.retrieveActionListForBackup()
            save()
            return actionList
        }

        fun clearAllAction() {
            mDataSet.clearAll()
            save()
        }

        companion object {
            private const val MAX_ERROR_COUNT = 5
        }
    }

    /**
     * Wraps each action as an object with CLASSNAME and INSTANCE, so the concrete subclass can be
     * rebuilt where only SyncAction is declared.
     */
    private class SyncActionAdapter : JsonSerializer<SyncAction>, JsonDeserializer<SyncAction> {

        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext): SyncAction {
            val jsonObject = json.getAsJsonObject()
            val prim = jsonObject[CLASSNAME] as JsonPrimitive
            val className = prim.getAsString()

            val klass: Class<*>
            try {
                // An unknown class name surfaces as a JsonParseException to the loader.
                klass = Class.forName(className)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                throw JsonParseException(e.message)
            }

            return context.deserialize(jsonObject[INSTANCE], klass)
        }

        override fun serialize(src: SyncAction, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
            val className = src.javaClass.canonicalName
            // The instance is serialized by its runtime class and nested under INSTANCE next to
            // its class name.
            val element = context.serialize(src)

            val jsonObject = JsonObject()
            jsonObject.addProperty(CLASSNAME, className)
            jsonObject.add(INSTANCE, element)

            return jsonObject
        }

        companion object {
            private val CLASSNAME = "CLASSNAME"
            private val INSTANCE = "INSTANCE"
        }

    }


    /**
     * The persisted queue: each pair is an action and its isUndo flag, stored under
     * action_pair_list.
     */
    private class BackgroundSyncActionDataSet {
        @SerializedName("action_pair_list")
        var syncActionPairList: MutableList<Pair<SyncAction, Boolean>> = ArrayList()

        @Transient
        private val sComparator = Comparator<Pair<SyncAction, Boolean>> { syncActionPair1, syncActionPair2 ->
            val actionTimeStamp1 = syncActionPair1.first.getTimeStamp()
            val actionTimeStamp2 = syncActionPair2.first.getTimeStamp()
            when {
                actionTimeStamp1 == actionTimeStamp2 -> java.lang.Boolean.compare(syncActionPair1.second, syncActionPair2.second)
                actionTimeStamp1 - actionTimeStamp2 > 0 -> 1
                else -> -1
            }
        }

        internal val actionList: List<Pair<SyncAction, Boolean>>
            get() = syncActionPairList

        @Synchronized
        fun addAction(action: SyncAction, isUndo: Boolean) {
            syncActionPairList.add(Pair(action, isUndo))
        }

        @Synchronized
        internal fun addFailedActionList(actionList: List<Pair<SyncAction, Boolean>>) {
            syncActionPairList.addAll(actionList)
            // Sorting the whole list merges requeued failures in time order with actions added
            // since the last drain.
            Collections.sort(syncActionPairList, sComparator)
        }

        @Synchronized
        internal fun clearAll() {
            syncActionPairList.clear()
        }

        @Synchronized
        internal fun retrieveActionListForBackup(): List<Pair<SyncAction, Boolean>> {
            // The copy and the clear happen under one lock, so an action added concurrently ends
            // up either in the returned copy or in the emptied list.
            val actionList = ArrayList(syncActionPairList)
            syncActionPairList.clear()
            return actionList
        }
    }

    companion object {
        internal val LOG_TAG = "BackgroundSyncManager"

        private val THREAD_NAME__BACKGROUND_SYNC = "BackgroundSync"

        private val BACKGROUND_SYNC_DURATION_HOUR = 1L
        private val BACKGROUND_PAIR_DURATION_HOUR = 6L
        /**
         * The alarm interval: 1 hour is 3,600,000 ms. backgroundPairDuration below is 6 hours,
         * 21,600,000 ms.
         */
        private val duration = TimeUnit.HOURS.toMillis(BACKGROUND_SYNC_DURATION_HOUR)

        val backgroundPairDuration = TimeUnit.HOURS.toMillis(BACKGROUND_PAIR_DURATION_HOUR)
    }

}
