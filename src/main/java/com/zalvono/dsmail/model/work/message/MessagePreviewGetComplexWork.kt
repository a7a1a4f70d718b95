/*
 * Looks up a single message preview by its RFC message id in two sequential steps. First a
 * MessageOffsetGetWork looks up the message. Then the thread id from its result_2 drives a
 * ThreadRefreshAndUpdateWork for that one thread. Both works are kept in fields so that step 1 and
 * onSetResult can read them, which relies on step 0 having run before step 1 is prepared.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.work.thread.ThreadRefreshAndUpdateWork
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class MessagePreviewGetComplexWork(workEnvironment: WorkEnvironment, private val rfcMessageId: String) :
    @Suppress("WeakerAccess") AbstractSequentialWork<MessagePreview>(workEnvironment) {

    private var messageOffsetGetWork: MessageOffsetGetWork? = null
    private var threadRefreshAndUpdateWork: ThreadRefreshAndUpdateWork? = null

    override fun getWorkCount(): Int = 2

    // Step 0 finds the thread of the message, step 1 refreshes that thread.
    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*>? = when (index) {
        0 -> prepareGetMessageOffsetInThreadWork()
        1 -> prepareThreadRefreshAndUpdateWork()
        else -> DummyWork<Any>(workEnvironment)
    }

    private fun prepareGetMessageOffsetInThreadWork() = MessageOffsetGetWork(workEnvironment, rfcMessageId).also {
        messageOffsetGetWork = it
    }

    private fun prepareThreadRefreshAndUpdateWork(): AbstractWork<*> {
        // If step 0 yields no result or no thread id, step 1 becomes a DummyWork and
        // threadRefreshAndUpdateWork stays null, so onSetResult passes null.
        val threadId = messageOffsetGetWork?.result_2?.threadId
        return if (threadId != null) {
            ThreadRefreshAndUpdateWork(workEnvironment, listOf(threadId), false).also {
                threadRefreshAndUpdateWork = it
            }
        } else {
            DummyWork<Any>(workEnvironment)
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<MessagePreview>?) {
        super.onSetResult(workStatusHandler)
        val messageThread = threadRefreshAndUpdateWork?.threadList?.firstOrNull()
        val messagePreviewList = messageThread?.messagePreviewList
        // Only the first refreshed thread is searched; when no preview there has a matching
        // rfcMessageId, the result is null.
        val messagePreview = messagePreviewList?.firstOrNull { it.rfcMessageId == rfcMessageId }
        workStatusHandler?.setResult(messagePreview)
    }
}
