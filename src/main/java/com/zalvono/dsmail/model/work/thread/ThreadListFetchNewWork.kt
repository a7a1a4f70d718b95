/*
 * Runs two thread-list requests as one compound work: one fetches threads newer than a given
 * last-modified time, the other fetches the total count. Their results are exposed through
 * IfThreadListFetchWork. Both sub-works are built in onPrepareRequestWorkList with the same
 * conversation-mode value, which is read from preferences once and then cached. The result getters
 * read lateinit fields, so they throw if called before the request list is prepared.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadListFetchNewWork private constructor(
    workEnvironment: WorkEnvironment,
    private val mDataSourceInfo: DataSourceInfo,
    private val mLastModifiedTime: Long
) : AbstractApiCompoundWork<Unit>(workEnvironment), IfThreadListFetchWork {

    companion object {
        fun generateInstance(workEnvironment: WorkEnvironment, dataSourceInfo: DataSourceInfo, lastModifiedTime: Long): ThreadListFetchNewWork {
            return ThreadListFetchNewWork(workEnvironment, dataSourceInfo, lastModifiedTime)
        }
    }

    /**
     * Lazy, so the value is fixed at first read and keeps reporting the mode the sub-requests were
     * built with, even if the preference later changes.
     */
    override val useConversationMode: Boolean by lazy {
        PreferenceUtilities.getUseConversationMode(workEnvironment)
    }

    /**
     * The total comes from the separate get-total request, because the fetch-new request returns
     * only the newer threads.
     */
    override val resultTotalCount: Int
        get() = mThreadListWorkGetTotal.resultTotalCount

    override val resultThreadList: List<MessageThread>
        get() = mThreadListWorkFetchNew.resultThreadList

    /**
     * new thread
     */
    private lateinit var mThreadListWorkFetchNew: ThreadListFetchWork
    private lateinit var mThreadListWorkGetTotal: ThreadListFetchWork

    /**
     * Assigns both lateinit sub-works before returning them; the result getters depend on this
     * having run.
     */
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        mThreadListWorkFetchNew = ThreadListFetchWork.generateForFetchNew(workEnvironment, mDataSourceInfo, mLastModifiedTime, useConversationMode)
        mThreadListWorkGetTotal = ThreadListFetchWork.generateForGetTotal(workEnvironment, mDataSourceInfo, useConversationMode)

        return listOf(mThreadListWorkFetchNew, mThreadListWorkGetTotal)
    }
}
