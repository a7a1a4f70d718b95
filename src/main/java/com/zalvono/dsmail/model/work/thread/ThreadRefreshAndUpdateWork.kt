/*
 * Re-fetches specific message threads by id, converts them to MessageThread objects and, if
 * updateDb is set, writes them into the UI cache and the database. onPrepareRequestCall builds the
 * get request, onHandleResponse collects a successful response into threadList, and onSetResult
 * hands that list to the status handler.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.dsmail.net.vos.response.ThreadListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class ThreadRefreshAndUpdateWork(workEnvironment: WorkEnvironment,
                                 private val threadIdList: List<Long>,
                                 private val updateDb: Boolean = true) : BaseMailClientApiRequestWork<List<MessageThread>, ThreadListResponseVo>(workEnvironment) {
    val threadList = ArrayList<MessageThread>()
    /**
     * The value is lazy, so the preference is read on first use, when the request is prepared.
     * After that it stays fixed for this work.
     */
    private val useConversationMode by lazy { PreferenceUtilities.getUseConversationMode(workEnvironment) }

    constructor(workEnvironment: WorkEnvironment, threadId: Long) : this(workEnvironment, listOf(threadId))

    override fun onPrepareRequestCall(): ApiRequestCall<ThreadListResponseVo> {
        return ApiThread().setAsGet(threadIdList, useConversationMode)
    }

    override fun onHandleResponse(responseVo: ThreadListResponseVo) {
        if (responseVo.isSuccess) {
            // update to thread list
            responseVo.threadList.mapTo(threadList) { MessageThread(it, useConversationMode) }
            // Skips the cache and database write if the preference changed after the request was
            // built, because the threads were fetched in the other mode.
            if (updateDb && isConversationModeNotChanged) {
                StatusManager.getCacheManagerInstance().updateThreadListToUiCacheAndDb(threadList)
            }
        }
    }

    private val isConversationModeNotChanged get() = useConversationMode == PreferenceUtilities.getUseConversationMode(workEnvironment)

    override fun onSetResult(workStatusHandler: WorkStatusHandler<List<MessageThread>>) {
        super.onSetResult(workStatusHandler)
        // threadList is empty here unless a successful response was handled.
        workStatusHandler.setResult(threadList)
    }

}
