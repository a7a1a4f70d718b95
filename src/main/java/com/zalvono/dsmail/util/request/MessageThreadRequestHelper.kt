/*
 * Wraps mail, thread and draft work objects in tasks built by CoroutineWorkExecutorFactory and
 * starts them, passing along an optional status handler that receives the result or exception.
 * Each request reads the shared mail WorkEnvironment from StatusManager at call time. Thread
 * refreshes and preview fetches are serialized on a single-thread executor. Thread-list loads and
 * message-plus-thread refreshes share a two-thread pool, and the remaining requests use the task's
 * default execute(). Fetching navigation mail info with content chains a second request: once the
 * first work posts its result, messages in that thread that still lack content are fetched.
 */
package com.zalvono.dsmail.util.request

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.message.MessageStatus
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.NewMailUpdateWork
import com.zalvono.dsmail.model.work.draft.DraftFetchAndUpdateWork
import com.zalvono.dsmail.model.work.message.MessageAndThreadRefreshWork
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork
import com.zalvono.dsmail.model.work.message.MessagePreviewGetComplexWork
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork
import com.zalvono.dsmail.model.work.thread.ThreadRefreshAndUpdateWork
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.util.Utilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.concurrent.Executors

object MessageThreadRequestHelper {
    /**
     * At most two thread-list loads or message-and-thread refreshes run at once; later submissions
     * queue until a thread is free.
     */
    private val FETCH_THREAD_LIST_EXECUTOR =
            Executors.newFixedThreadPool(2)
    /**
     * Having one thread means thread refreshes and preview fetches never overlap and run in
     * submission order.
     */
    private val FETCH_THREAD_EXECUTOR = Executors.newSingleThreadExecutor()

    private val context: Context
        get() = App.getContext()

    /**
     * Looked up on every access, so each request uses whichever environment StatusManager holds at
     * that moment.
     */
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    @JvmStatic
    fun requestToFetchNavigationMailInfo(navigationMailInfo: NavigationMailInfo, setMessageRead: Boolean, useConversationMode: Boolean) {
        // No status handler is passed, so the caller is not told of the result or of failures.
        internalRequestToFetchNavigationMailInfo(navigationMailInfo, setMessageRead, useConversationMode)
    }

    fun requestToFetchNavigationMailInfoAndContent(navigationMailInfo: NavigationMailInfo) {
        // useConversationMode is passed as null here, and the prefetch below reads the preference
        // itself to choose the thread id it inspects.
        internalRequestToFetchNavigationMailInfo(navigationMailInfo, false, null, object : SimpleWorkStatusHandler<Unit>() {
            override fun onPostResult(data: Unit) {
                // When prefetch is not allowed, only the navigation info is updated and message
                // content is left for a later request.
                if (!Utilities.isAbleToPrefetch(context)) return
                // Prefetch the content of messages in the thread that are still missing it
                val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
                val threadId = navigationMailInfo.getThreadId(useConversationMode)
                val messageMap = MessageUtils.loadMessageStatusByThread(context, threadId)
                val needFetchMessageMap = mutableMapOf<Long, MessageStatus>()
                for ((key, messageStatus) in messageMap) {
                    // The flag passed here is true, the same value later given to
                    // requestToFetchMessageContent, so the filter and the fetch agree on truncated
                    // content.
                    if (messageStatus.isNeedFetch(true)) {
                        needFetchMessageMap[key] = messageStatus
                    }
                }
                val needFetchMessageIdList = ArrayList<Long>(needFetchMessageMap.keys)
                // If the list is empty, no work is started. For example, a thread of three
                // messages where two need content yields one MessageFetchAndUpdateWork for those
                // two ids.
                if (needFetchMessageIdList.isNotEmpty()) {
                    requestToFetchMessageContent(needFetchMessageIdList, true)
                }
            }
        })
    }

    /**
     * The defaults let the plain request omit both the conversation-mode override and the handler.
     */
    private fun internalRequestToFetchNavigationMailInfo(navigationMailInfo: NavigationMailInfo,
                                                         setMessageRead: Boolean, useConversationMode: Boolean? = null,
                                                         workStatusHandler: WorkStatusHandler<Unit>? = null) {
        CoroutineWorkExecutorFactory.generateWorkTask(NewMailUpdateWork(workEnvironment,
                navigationMailInfo, setMessageRead, useConversationMode), workStatusHandler).execute()
    }

    /**
     * Runs without a handler, so errors are not reported to the caller.
     */
    internal fun requestToFetchMessageContent(messageIdList: List<Long>, toTryTruncated: Boolean) {
        CoroutineWorkExecutorFactory.generateWorkTask(MessageFetchAndUpdateWork(workEnvironment, messageIdList, toTryTruncated), null).execute()
    }

    @JvmStatic
    fun requestToRefreshThread(threadId: Long, workStatusHandler: WorkStatusHandler<MutableList<MessageThread>>?) {
        CoroutineWorkExecutorFactory.generateWorkTask(ThreadRefreshAndUpdateWork(workEnvironment, threadId), workStatusHandler)
                .executeOnExecutor(FETCH_THREAD_EXECUTOR)
    }

    @JvmStatic
    fun requestToFetchMessagePreview(rfcMessageId: String, workStatusHandler: WorkStatusHandler<MessagePreview?>?) {
        CoroutineWorkExecutorFactory.generateWorkTask(MessagePreviewGetComplexWork(workEnvironment, rfcMessageId), workStatusHandler)
                .executeOnExecutor(FETCH_THREAD_EXECUTOR)
    }

    @JvmStatic
    fun requestToFetchMessage(messageId: Long, isToTryTruncated: Boolean, workStatusHandler: WorkStatusHandler<List<Message>?>) {
        val messageStatus = MessageUtils.loadMessageStatus(context, messageId)
        // The order of the branches matters: a draft goes to DraftFetchAndUpdateWork even if it
        // also needs fetching. Other messages are fetched only when needed, and otherwise a
        // DummyWork is run, so the handler is still attached to a task.
        val work: AbstractWork<*> = when {
            messageStatus.isDraft -> DraftFetchAndUpdateWork(workEnvironment, messageId)
            messageStatus.isNeedFetch(isToTryTruncated) -> MessageFetchAndUpdateWork(workEnvironment, messageId, isToTryTruncated)
            else -> DummyWork<List<Message>>(workEnvironment)
        }
        CoroutineWorkExecutorFactory.generateWorkTask(work, workStatusHandler).execute()
    }

    @JvmStatic
    fun requestToFetchDraft(messageId: Long, workStatusHandler: WorkStatusHandler<List<Message>?>) {
        CoroutineWorkExecutorFactory.generateWorkTask(DraftFetchAndUpdateWork(workEnvironment, messageId), workStatusHandler).execute()
    }

    @JvmStatic
    fun requestToLoadThreadListFirstTime(dataSetInfo: DataSetInfo, workStatusHandler: WorkStatusHandler<Unit>?,
                                         resetDb: Boolean) {
        CoroutineWorkExecutorFactory.generateWorkTask(ThreadListComplexWork(workEnvironment, dataSetInfo, resetDb), workStatusHandler)
                .executeOnExecutor(FETCH_THREAD_LIST_EXECUTOR)
    }

    @JvmStatic
    fun requestToRefreshMessageAndRelatedThread(messageIdList: List<Long>) {
        CoroutineWorkExecutorFactory.generateWorkTask(MessageAndThreadRefreshWork(workEnvironment, messageIdList))
                .executeOnExecutor(FETCH_THREAD_LIST_EXECUTOR)
    }

    @JvmStatic
    fun requestToLoadThreadList(dataSetInfo: DataSetInfo, offset: Int, limit: Int) {
        // Calls doWork directly, so the page load blocks the calling thread, uses no executor and
        // reports through no handler.
        ThreadListComplexWork(workEnvironment, dataSetInfo, offset, limit).doWork()
    }
}
