/*
 * Runs two steps in order: it fetches the given messages, then refreshes the threads derived from
 * them. The first step is kept in a field so that the second step can build its thread id list
 * from the messages that step fetched.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.data.DataUtilities
import com.zalvono.dsmail.model.work.thread.ThreadRefreshAndUpdateWork
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageAndThreadRefreshWork(workEnvironment: WorkEnvironment, private val mMessageIdList: List<Long>) : AbstractSequentialWork<Unit>(workEnvironment) {

    /**
     * Set only when step 0 is prepared, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMessageFetchWork: MessageFetchWork

    override fun getWorkCount(): Int {
        return 2
    }

    override fun onPrepareRequestWork(workIndex: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (workIndex) {
            0 -> prepareMessageFetchWork()
            1 -> prepareThreadRefreshWork()
            else -> DummyWork<Unit>(workEnvironment)
        }
    }

    private fun prepareMessageFetchWork(): MessageFetchWork {
        return MessageFetchWork(workEnvironment, mMessageIdList).also {
            mMessageFetchWork = it
        }
    }

    private fun prepareThreadRefreshWork(): ThreadRefreshAndUpdateWork {
        // Step 0 must be prepared and finished first; otherwise the field is uninitialized or its
        // message list is still empty.
        val threadIdList = DataUtilities.retrieveThreadIdList(mMessageFetchWork.resultMessageList)
        return ThreadRefreshAndUpdateWork(workEnvironment, threadIdList)
    }
}
