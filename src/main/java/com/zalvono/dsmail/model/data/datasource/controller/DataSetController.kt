package com.zalvono.dsmail.model.data.datasource.controller

import android.content.Context

import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.data.DataLoadingType
import com.zalvono.dsmail.model.data.LocalModifiedData
import com.zalvono.dsmail.model.data.LocalModifiedDataMap
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.DataSetChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadChangedEvent
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.providers.thread.ThreadUtils

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.util.concurrent.Executors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * A Controller that manages and stores the thread list of a data source in memory and in the
 * database, and notifies listeners through its own [EventBus] when the list changes.
 */
class DataSetController(internal val mContext: Context) : AbsDataSetController() {

    /**
     * Guarded by its own lock, separate from the thread list, so undo reads and writes never wait
     * on list updates.
     */
    private val mMessageThreadListForUndo = arrayListOf<MessageThreadPreview>()
    /**
     * Only touched inside synchronized(mMessageThreadList). After setMessageThreadList it is
     * sorted and holds no thread with zero messages of the source's target type. Readers get
     * copies from getMessageThreadList.
     */
    private val mMessageThreadList = arrayListOf<MessageThreadPreview>()

    /**
     * Keyed by message id. Holds read and star changes made locally, so they override what the
     * server sends back.
     */
    private val mLocalRead = LocalModifiedDataMap<Long, Boolean>()
    private val mLocalStar = LocalModifiedDataMap<Long, Boolean>()

    private val mDbDataSetController = DbDataSetController(mContext)

    // Whether a load-more request is currently running
    private var mIsInLoadMore = false
    // Count the thread list that the datasource should have
    internal var mTotalCount = 0

    internal var mDataLoadingType: DataLoadingType = DataLoadingType.Init

    /**
     * A private bus, so events reach only subscribers registered on this controller, not the
     * default bus.
     */
    private val mEventBus = EventBus.builder().build()

    /**
     * Replaced on every clear. Callers holding an earlier instance receive false, and later
     * onSuccess calls on a completed subject are ignored.
     */
    private var mSubjectThreadListLoadOnce: SingleSubject<Boolean> = SingleSubject.create()


    fun getSingleLoadOnce(): Single<Boolean> {
        return mSubjectThreadListLoadOnce
    }

    fun getEventBus(): EventBus {
        return mEventBus
    }

    /**
     * Trigger [QueryDataSetResult] changed event
     */
    private fun triggerToNotifyDataSetChanged() {
        mEventBus.post(DataSetChangedEvent())
    }

    /**
     * Trigger [MessageThread] changed event
     *
     * @param messageThreadPreviewList [List] of [MessageThreadPreview] that should perform data changed
     */
    private fun triggerToNotifyThreadChanged(messageThreadPreviewList: List<MessageThreadPreview>) {
        for (messageThreadPreview in messageThreadPreviewList) {
            mEventBus.post(ThreadChangedEvent(messageThreadPreview))
        }
    }

    private fun setDataLoadingTypeToInit() {
        mDataLoadingType = DataLoadingType.Init
    }

    internal fun setDataLoadingTypeToLocal() {
        mDataLoadingType = DataLoadingType.Local
    }

    private fun setDataLoadingTypeToRemote() {
        mDataLoadingType = DataLoadingType.Remote
    }

    override fun setDataSourceInfo(dataSourceInfo: DataSourceInfo) {
        // Clearing first completes pending load-once waiters with false and empties the old
        // source's threads before the new source is set.
        clearThreadListInternally()

        super.setDataSourceInfo(dataSourceInfo)

        mDbDataSetController.setDataSourceInfo(dataSourceInfo)

        setDataLoadingTypeToInit()

        // The local query runs on a background thread and can finish after a remote load. In that
        // case only local drafts are merged in, so the remote list is not overwritten.
        GlobalScope.launch(THREAD_DATA_EXECUTOR_DISPATCHER) {
            if (!dataSourceInfo.isForSearchResult) {
                val threadListByLocal = ThreadUtils.queryMessageThreadPreviewListByDataSource(mContext, dataSourceInfo)

                // A newer data source may have been set while the query ran.
                if (this@DataSetController.dataSourceInfo != dataSourceInfo) {
                    return@launch
                }

                // Checked and acted on under the list's lock, so a remote replace cannot land in
                // between and be overwritten by these older rows.
                synchronized(mMessageThreadList) {
                    if (!mDataLoadingType.isRemoteLoaded) {
                        replaceThreadPreviewListInCache(threadListByLocal)
                        setDataLoadingTypeToLocal()
                        mTotalCount = threadListByLocal.size
                    } else {// Remote data are loaded.
                        // Keep the remote cache and add only local drafts from the database. Their
                        // count is added to the remote total.
                        val threadListByLocalOutbox = getLocalThreadList(threadListByLocal)

                        insertThreadPreviewListInCache(threadListByLocalOutbox)
                        mTotalCount += threadListByLocalOutbox.size
                    }
                }
            }
        }

        // Reset the flag to prevent it always in a locking status
        mIsInLoadMore = false
    }

    fun updateThreadPreviewList() {
        // Captured before launching so a later setDataSourceInfo cannot change which source this
        // query reads.
        val dataSourceInfo = this.dataSourceInfo
        GlobalScope.launch(THREAD_DATA_EXECUTOR_DISPATCHER) {
            if (!dataSourceInfo.isForSearchResult) {
                val threadListByLocal = ThreadUtils.queryMessageThreadPreviewListByDataSource(mContext, dataSourceInfo)

                replaceThreadPreviewListInCache(threadListByLocal)
                mTotalCount = threadListByLocal.size
            }
        }
    }

    fun clearThreadListWithoutNotify() {
        clearThreadListInternally()
    }

    private fun clearThreadListInternally() {
        // Completes any waiter of the current load with false before the subject is replaced, so
        // no subscriber is left waiting.
        if (!mSubjectThreadListLoadOnce.hasValue()) {
            mSubjectThreadListLoadOnce.onSuccess(false)
        }
        mSubjectThreadListLoadOnce = SingleSubject.create()

        synchronized(mMessageThreadList) {
            mMessageThreadList.clear()
        }
        mTotalCount = 0
    }

    fun checkExist(threadId: Long): Boolean {
        var exist = false
        synchronized(mMessageThreadList) {
            for (messageThreadPreview in mMessageThreadList) {
                if (messageThreadPreview.id == threadId) {
                    exist = true
                    break
                }
            }
        }
        return exist
    }

    private fun getMessageThreadList(): List<MessageThreadPreview> {
        var messageThreadList: List<MessageThreadPreview>
        synchronized(mMessageThreadList) {
            messageThreadList = ArrayList(mMessageThreadList)
        }
        return messageThreadList
    }

    /**
     * According to display arrival time and thread ID to sort and set mMessageThreadList.
     *
     * @param newThreadList new list for setting the thread list
     */
    private fun setMessageThreadList(newThreadList: List<MessageThreadPreview>) {
        val dataSourceInfo = this.dataSourceInfo

        // Filter out empty threads according dataSourceInfo
        val newThreadListWithoutEmptyThread =
                newThreadList.filter { it.getTargetTypeMessageCount(dataSourceInfo) > 0 }

        // set new thread list
        val sortedMessageThreadPreviews = newThreadListWithoutEmptyThread.sortedWith(
                getComparatorOfThread(dataSourceInfo))

        synchronized(mMessageThreadList) {
            mMessageThreadList.clear()
            mMessageThreadList.addAll(sortedMessageThreadPreviews)
        }

        // notify that the thread list has been loaded
        mSubjectThreadListLoadOnce.onSuccess(true)
    }

    // Scheduled mails are sorted by ascending time, others by descending time; ties by descending id.
    private fun getComparatorOfThread(dataSourceInfo: DataSourceInfo): Comparator<MessageThreadPreview> {
        val comparator: Comparator<MessageThreadPreview>
        if (dataSourceInfo.isForScheduleSend) {
            comparator = compareBy { it.getDisplayArrivalInfo(dataSourceInfo).time }
        } else {
            comparator = compareByDescending { it.getDisplayArrivalInfo(dataSourceInfo).time }
        }

        // Example: times 5 and 9 outside scheduled send put 9 first; equal times with ids 3 and 7
        // put 7 first.
        return comparator.thenByDescending { it.id }
    }

    fun setLocalRead(messageIdList: List<Long>, read: Boolean) {
        for (messageId in messageIdList) {
            mLocalRead[messageId] = LocalModifiedData(read)
        }
    }

    fun setLocalStar(messageIdList: List<Long>, star: Boolean) {
        for (messageId in messageIdList) {
            mLocalStar[messageId] = LocalModifiedData(star)
        }
    }

    private fun updateWithLocalData(threadList: List<MessageThread>) {
        val messageList = arrayListOf<MessagePreview>()
        for (thread in threadList) {
            messageList.addAll(thread.messagePreviewList)
        }

        // getDataValue gives null when there is no local change, which leaves the server value in
        // place.
        for (message in messageList) {
            (mLocalRead.getDataValue(message.id))?.let { message.isRead = it }
            (mLocalStar.getDataValue(message.id))?.let { message.isStarred = it }
        }
    }

    ////////////////////// Public APIs for CRUD list //////////////////////

    /**
     * Insert data from remote source to this DataSetController.
     *
     * @param threadList Thread list from remote source.
     */
    override fun insert(threadList: List<MessageThread>, totalCount: Int) {
        // Local read and star state is applied before caching and saving, so the database also
        // keeps the unsynced values.
        updateWithLocalData(threadList)

        insertThreadListInCacheAndDb(threadList, totalCount)
    }

    private fun insertThreadListInCacheAndDb(threadList: List<MessageThread>, totalCount: Int) {
        setTotalCount(totalCount)

        insertThreadListInCache(threadList)
        insertThreadListInDb(threadList, totalCount)
    }

    private fun insertThreadListInCache(threadList: List<MessageThread>) {
        val threadListInThreadPreview = convertThreadListToThreadPreviewList(threadList)

        insertThreadPreviewListInCache(threadListInThreadPreview)
        triggerToNotifyThreadChanged(threadListInThreadPreview)
    }

    /**
     * Insert [threadPreviewList] in [mMessageThreadList], and drop cached elements whose id
     * is already in [threadPreviewList].
     *
     * @return total insert thread preview list
     */
    internal fun insertThreadPreviewListInCache(threadPreviewList: List<MessageThreadPreview>): Int {
        // New previews come first and replace cached ones with the same id; the order is then
        // fixed by sorting. Example: cache {1,2} plus insert {2,3} gives {2 new, 3, 1}, size 3.
        val insertThreadCollection = arrayListOf<MessageThreadPreview>().apply {
            addAll(threadPreviewList)
        }
        val existThreadIdList = HashSet<Long>()
        for (threadPreview in threadPreviewList) {
            existThreadIdList.add(threadPreview.id)
        }

        // Read and write under one lock, so a concurrent replace or insert is not overwritten.
        synchronized(mMessageThreadList) {
            val newThreadList = getMessageThreadList()
            for (messageThreadPreview in newThreadList) {
                if (!existThreadIdList.contains(messageThreadPreview.id)) {
                    insertThreadCollection.add(messageThreadPreview)
                }
            }

            setMessageThreadList(insertThreadCollection)
        }
        triggerToNotifyDataSetChanged()

        // This size is counted before empty threads are filtered out.
        return insertThreadCollection.size
    }

    private fun insertThreadListInDb(threadList: List<MessageThread>, totalCount: Int) {
        mDbDataSetController.insert(threadList, totalCount)
    }

    /**
     * Update data from remote source to this DataSetController. All replaced list
     *
     * @param threadList Thread list from remote source.
     */
    override fun replace(threadList: List<MessageThread>, totalCount: Int, saveDbInAnotherThread: Boolean) {
        updateWithLocalData(threadList)

        replaceThreadListInCacheAndDb(threadList, totalCount, saveDbInAnotherThread)
    }

    private fun replaceThreadListInCacheAndDb(
            threadList: List<MessageThread>,
            totalCount: Int,
            saveDbInAnotherThread: Boolean) {
        // Local drafts must be read before the cache is replaced, or they would be lost. Example:
        // 2 drafts and a server total of 50 give 52. The database is given the server total only.
        val oldLocalThreadList = getLocalThreadList(getMessageThreadList())
        setTotalCount(oldLocalThreadList.size + totalCount)

        replaceThreadListInCache(threadList)
        insertThreadPreviewListInCache(oldLocalThreadList)

        if (saveDbInAnotherThread) {
            // The cache is already updated here; only the database write is moved off the caller's
            // thread.
            Thread { replaceThreadListInDb(threadList, totalCount) }.start()
        } else {
            replaceThreadListInDb(threadList, totalCount)
        }
    }

    private fun replaceThreadListInCache(threadList: List<MessageThread>) {
        replaceThreadPreviewListInCache(convertThreadListToThreadPreviewList(threadList))
    }

    internal fun getLocalThreadList(threadList: List<MessageThreadPreview>): List<MessageThreadPreview> {
        return threadList.filter { it.isLocalDraft }
    }

    internal fun replaceThreadPreviewListInCache(threadPreviewList: List<MessageThreadPreview>) {
        synchronized(mMessageThreadList) {
            setMessageThreadList(ArrayList(threadPreviewList))

            // Every replace sets Remote, whatever the source of the list.
            setDataLoadingTypeToRemote()
        }

        triggerToNotifyDataSetChanged()
    }

    private fun replaceThreadListInDb(threadList: List<MessageThread>, totalCount: Int) {
        mDbDataSetController.replace(threadList, totalCount)
    }

    fun updateDataSetForActionEvent(threadList: List<MessageThreadPreview>, totalCount: Int) {
        // The total is taken as given, not derived from the list size.
        mTotalCount = totalCount

        replaceThreadPreviewListInCache(threadList)
    }

    /**
     * Update thread list to this DataSetController
     *
     * @param threadList Thread list from remote source.
     */
    override fun update(threadList: List<MessageThread>) {
        updateThreadListInCacheAndDb(threadList)
    }

    private fun updateThreadListInCacheAndDb(threadList: List<MessageThread>) {
        updateThreadListInCache(threadList)
        updateThreadListInDb(threadList)
    }

    private fun updateThreadListInCache(threadList: List<MessageThread>) {
        val threadListInThreadPreview = convertThreadListToThreadPreviewList(threadList)

        updateThreadPreviewListInCache(threadListInThreadPreview)
        triggerToNotifyThreadChanged(threadListInThreadPreview)
    }

    private fun updateThreadPreviewListInCache(threadList: List<MessageThreadPreview>) {
        // Only threads already cached are replaced; ids not in the cache are ignored.
        val newThreadList = getMessageThreadList().map { currentPreview ->
            threadList.find { it.id == currentPreview.id } ?: currentPreview
        }

        replaceThreadPreviewListInCache(newThreadList)
    }

    private fun updateThreadListInDb(threadList: List<MessageThread>) {
        mDbDataSetController.update(threadList)
    }

    override fun remove(threadIdList: List<Long>) {
        removeThreadListInCacheAndDb(threadIdList)
    }

    private fun removeThreadListInCacheAndDb(threadIdList: List<Long>) {
        removeThreadListInCache(threadIdList)
        removeThreadListInDb(threadIdList)
    }

    private fun removeThreadListInCache(threadIdList: List<Long>) {
        // An empty id list changes nothing and posts no events.
        if (threadIdList.isEmpty()) {
            return
        }

        val oldMessageThreadList = getMessageThreadList()
        val newMessageThreadList = oldMessageThreadList.filterNot { threadIdList.contains(it.id) }

        val oldMessageThreadListSize = oldMessageThreadList.size
        val newMessageThreadListSize = newMessageThreadList.size
        // Counts only ids actually found in the cache. Example: total 100 and 3 ids of which 2 are
        // cached gives 98.
        val removedSize = oldMessageThreadListSize - newMessageThreadListSize

        setTotalCount(mTotalCount - removedSize)

        setMessageThreadList(newMessageThreadList)
        // Posts a ThreadChangedEvent for each remaining thread.
        triggerToNotifyThreadChanged(newMessageThreadList)
        triggerToNotifyDataSetChanged()
    }

    private fun removeThreadListInDb(threadIdList: List<Long>) {
        mDbDataSetController.remove(threadIdList)
    }

    ////////////////////// Public APIs for get MessageThreadNumberList for Undo //////////////////////

    fun getMessageThreadListForUndo(): List<MessageThreadPreview> {
        var messageThreadListForUndo: List<MessageThreadPreview>
        synchronized(mMessageThreadListForUndo) {
            messageThreadListForUndo = ArrayList(mMessageThreadListForUndo)
        }
        return messageThreadListForUndo
    }

    fun setMessageThreadListForUndo(undoList: List<MessageThreadPreview>): Boolean {
        val result: Boolean
        synchronized(mMessageThreadListForUndo) {
            mMessageThreadListForUndo.clear()
            result = mMessageThreadListForUndo.addAll(undoList)
        }
        return result
    }

    fun clearMessageThreadListForUndo() {
        synchronized(mMessageThreadListForUndo) {
            mMessageThreadListForUndo.clear()
        }
    }

    ////////////////////// Public APIs for data synchronization //////////////////////

    /**
     * Load more threads in a background thread, unless a load is already running.
     */
    fun triggerToLoadMore() {
        // Returns without starting a thread while a fetch is marked running.
        if (mIsInLoadMore) {
            return
        }

        // Lock mIsInLoadMore flag to prevent other function call
        mIsInLoadMore = true

        // Start a thread to send request of fetching thread list
        Thread {
            // finally clears the flag even if the fetch throws, so later load-more calls are not
            // blocked.
            try {
                fetchThreadList()
            } finally {
                // Unlock mIsInLoadMore flag to do other function call
                mIsInLoadMore = false
            }

        }.start()
    }

    /**
     * Return a snapshot of the cached thread list and the total count.
     */
    override fun queryDataSet(): QueryDataSetResult {
        return QueryDataSetResult(getMessageThreadList(), queryTotalCount())
    }

    /**
     * Query a cached thread by its id.
     */
    fun queryThread(threadId: Long): MessageThreadPreview? {
        return getMessageThreadList().find { it.id == threadId }
    }

    private fun convertThreadListToThreadPreviewList(threadList: List<MessageThread>): List<MessageThreadPreview> {
        val dataSourceInfo = this.dataSourceInfo

        return threadList.map {
            MessageThreadPreview.generateInstanceForDataSource(dataSourceInfo, it)
        }
    }

    ////////////////////// Public APIs of related data for data synchronization usage //////////////////////

    private fun setTotalCount(totalCount: Int) {
        mTotalCount = totalCount
    }

    private fun getCurrentCachedCount(): Int {
        return getMessageThreadList().size
    }

    fun queryTotalCount(): Int {
        return mTotalCount
    }

    /**
     * Fetch the next batch of threads following the cached ones.
     */
    private fun fetchThreadList() {
        // The offset is the cached count, so the request continues after the threads already held.
        val currentCachedCount = getCurrentCachedCount()
        val computeLimit = Common.computeNextCountForSync(currentCachedCount)

        // An empty cache fetches a fixed first batch of 80. Otherwise the request asks for the gap
        // up to the next sync count.
        val fetchLimit = if (currentCachedCount == 0) {
            Common.COUNT_FOR_SYNC__FIRST_TIME
        } else {
            computeLimit - currentCachedCount
        }

        // Send request to load thread list
        StatusManager.getCacheManagerInstance().loadThreadListByOffsetLimit(
                dataSourceInfo, currentCachedCount, fetchLimit)
    }

    fun refresh() {
        StatusManager.getCacheManagerInstance().requestToLoadThreadListFirstTime(dataSourceInfo, null)
    }

    class QueryDataSetResult(threadList: List<MessageThreadPreview>, val totalCount: Int) {
        val threadList: MutableList<MessageThreadPreview>

        init {
            // Copied so the result is a snapshot that later cache changes do not affect.
            this.threadList = ArrayList<MessageThreadPreview>(threadList)
        }
    }

    companion object {

        /**
         * Shared by all instances through the companion object. Two threads run the local database
         * queries.
         */
        private val THREAD_DATA_EXECUTOR_DISPATCHER =
                Executors.newFixedThreadPool(2).asCoroutineDispatcher()
    }
}
