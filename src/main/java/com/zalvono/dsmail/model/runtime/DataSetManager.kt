package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.util.LruCache
import android.util.Pair
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * The in-memory side of mail data for the screens: the thread list the UI shows (the "normal"
 * data set, following the data source the UI has chosen), the messages fetched lately, decrypted
 * PGP bodies, and an event bus on which data changes are announced to open screens.
 */
class DataSetManager(private val context: Context) {

    /**
     * Data-changed events (read, star, moved, deleted, ...) for the screens showing threads or
     * messages.
     */
    val eventBus: EventBus = EventBus.builder().build()

    private val dataSetForNormal = DataSetController(context)

    /**
     * Messages as fetched from the server, newest fetch wins.
     */
    private val messageCache = LruCache<Long, Message>(MESSAGE_CACHE_SIZE)

    /**
     * Decrypted PGP bodies are kept in memory only, never written to the database.
     */
    private val decryptedContentMap = HashMap<Long, String>()

    /**
     * Threads whose missing contents were already requested, so scrolling does not ask again.
     */
    private val prefetchedThreadIds = HashSet<Long>()

    /**
     * The data source the UI lists. Setting another one makes the normal data set load it.
     */
    var uiCacheDataSourceInfo: DataSourceInfo
        get() = dataSetForNormal.dataSourceInfo
        set(value) {
            if (!dataSetForNormal.isTheSameDataSourceInfo(value)) {
                dataSetForNormal.setDataSourceInfo(value)
            }
        }

    fun getDataSetForNormal(): DataSetController = dataSetForNormal

    /**
     * The controller holding this data source, or null when the UI lists another one.
     */
    fun getDataSetController(dataSourceInfo: DataSourceInfo): DataSetController? {
        return dataSetForNormal.takeIf { it.isTheSameDataSourceInfo(dataSourceInfo) }
    }

    /**
     * Makes the data source the UI cache source first when it is not.
     */
    fun getDataSetControllerNonNull(dataSourceInfo: DataSourceInfo): DataSetController {
        uiCacheDataSourceInfo = dataSourceInfo
        return dataSetForNormal
    }

    fun updateThreadListToUiCacheAndDb(threadList: List<MessageThread>) {
        dataSetForNormal.update(threadList)
    }

    /**
     * Applies the change to the listed threads, then tells the open screens.
     */
    fun handleDataChangeEventForUiCache(event: BaseDataChangedEvent) {
        event.updateDataSet(dataSetForNormal)
        eventBus.post(event)
    }

    /**
     * A message with the content asked for (a truncated body is enough when isToTryTruncated),
     * fetched from the server first when the database lacks it. Blocks while fetching, so it must
     * not run on the main thread. Null when the message cannot be had.
     */
    fun queryMessage(messageId: Long, isToTryTruncated: Boolean): Message? {
        val status = MessageUtils.loadMessageStatus(context, messageId)
        if (status.isNeedFetch(isToTryTruncated)) {
            fetchMessageAndWait(messageId, isToTryTruncated)
        } else {
            synchronized(messageCache) { messageCache.get(messageId) }?.let { return it }
        }
        return MessageUtils.queryMessage(context, messageId)?.also { putMessage(it) }
    }

    private fun fetchMessageAndWait(messageId: Long, isToTryTruncated: Boolean) {
        val latch = CountDownLatch(1)
        MessageThreadRequestHelper.requestToFetchMessage(messageId, isToTryTruncated,
            object : SimpleWorkStatusHandler<List<Message>?>() {
                override fun onPostException(exception: Exception) {
                    LogUtil.e(LOG_TAG, "fetch message failed", exception)
                }

                override fun onPostFinally() {
                    latch.countDown()
                }
            })
        try {
            latch.await()
        } catch (e: InterruptedException) {
            LogUtil.e(LOG_TAG, "fetch message interrupted", e)
            Thread.currentThread().interrupt()
        }
    }

    private fun putMessage(message: Message) {
        synchronized(messageCache) { messageCache.put(message.id, message) }
    }

    private fun updateMessageList(messageList: List<Message>) {
        messageList.forEach { MessageUtils.updateMessage(context, it); putMessage(it) }
    }

    fun putCachedDecryptedContent(messageId: Long, decryptedContent: String) {
        synchronized(decryptedContentMap) { decryptedContentMap[messageId] = decryptedContent }
    }

    fun getCachedDecryptedContent(messageId: Long): String? {
        return synchronized(decryptedContentMap) { decryptedContentMap[messageId] }
    }

    /**
     * Asks for the missing contents (truncated is enough) of the given threads' messages, when
     * the prefetch setting allows it on the current network.
     */
    fun tryToPrefetch(threadList: List<MessageThreadPreview>) {
        if (!Utilities.isAbleToPrefetch(context)) return
        val threadIds = synchronized(prefetchedThreadIds) {
            threadList.map { it.id }.filter { prefetchedThreadIds.add(it) }
        }
        if (threadIds.isEmpty()) return

        PREFETCH_EXECUTOR.execute {
            val needFetchMessageIds = threadIds.flatMap { threadId ->
                MessageUtils.loadMessageStatusByThread(context, threadId)
                    .filterValues { it.isNeedFetch(true) }
                    .keys
            }
            if (needFetchMessageIds.isNotEmpty()) {
                MessageThreadRequestHelper.requestToFetchMessageContent(needFetchMessageIds, true)
            }
        }
    }

    /**
     * Loads one thread: from the server when usingRemote (refreshing the database), else or when
     * that fails and checkLocal, from what is stored. The Boolean tells whether the requested
     * remote load succeeded. Fails when no thread can be had.
     */
    fun requestToLoadThread(
        usingRemote: Boolean,
        checkLocal: Boolean,
        dataSourceInfo: DataSourceInfo,
        threadId: Long,
    ): Single<Pair<MessageThreadPreview, Boolean>> {
        val remote: Single<Pair<MessageThreadPreview, Boolean>> = Single.create { emitter ->
            MessageThreadRequestHelper.requestToRefreshThread(threadId,
                object : SimpleWorkStatusHandler<MutableList<MessageThread>>() {
                    override fun onPostResult(data: MutableList<MessageThread>) {
                        val threadInfo = data.find { it.id == threadId }
                        val thread = threadInfo?.let { ThreadUtils.queryMessageThreadPreviewByThreadId(context, it) }
                        if (thread != null) {
                            emitter.onSuccess(Pair(thread, true))
                        } else {
                            emitter.tryOnError(ThreadNotFoundException(threadId))
                        }
                    }

                    override fun onPostException(exception: Exception) {
                        emitter.tryOnError(exception)
                    }
                })
        }
        val local: Single<Pair<MessageThreadPreview, Boolean>> = Single.fromCallable {
            val thread = queryLocalThread(dataSourceInfo, threadId) ?: throw ThreadNotFoundException(threadId)
            Pair(thread, false)
        }.subscribeOn(Schedulers.io())

        val single: Single<Pair<MessageThreadPreview, Boolean>> = when {
            usingRemote && checkLocal -> remote.onErrorResumeNext(local)
            usingRemote -> remote
            else -> local
        }
        return single.observeOn(AndroidSchedulers.mainThread())
    }

    private fun queryLocalThread(dataSourceInfo: DataSourceInfo, threadId: Long): MessageThreadPreview? {
        val cachedThread = getDataSetController(dataSourceInfo)?.queryThread(threadId)
        val threadInfo = cachedThread
            ?: ThreadUtils.queryMessageThreadPreviewListByDataSource(context, dataSourceInfo).firstOrNull { it.id == threadId }
            ?: return null
        return ThreadUtils.queryMessageThreadPreviewByThreadId(context, threadInfo)
    }

    /**
     * On logout: nothing of the account stays in memory.
     */
    fun clearAllData() {
        dataSetForNormal.clearThreadListWithoutNotify()
        synchronized(messageCache) { messageCache.evictAll() }
        synchronized(decryptedContentMap) { decryptedContentMap.clear() }
        synchronized(prefetchedThreadIds) { prefetchedThreadIds.clear() }
    }

    class ThreadNotFoundException(threadId: Long) : Exception("thread $threadId not found")

    companion object {
        private const val LOG_TAG = "DataSetManager"
        private const val MESSAGE_CACHE_SIZE = 50
        private val PREFETCH_EXECUTOR = Executors.newSingleThreadExecutor()

        /**
         * Called by the fetch works with the messages they got; kept only when they belong to the
         * account now in use.
         */
        @JvmStatic
        fun updateMessageList(workEnvironment: WorkEnvironment, messageList: List<Message>) {
            if (workEnvironment !== StatusManager.getMailWorkEnvironmentInstance()) return
            val topManagerComponent = App.getInstance().topManagerComponent ?: return
            topManagerComponent.dataSetManager().updateMessageList(messageList)
        }
    }
}
