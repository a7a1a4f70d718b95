/*
 * Refreshes mailboxes, labels and one page of threads together as a compound work. Two
 * constructors choose the mode: one loads more threads from an offset and limit, the other loads
 * the first page and may also clear locally stored threads. The isFirstLoading flag is passed to
 * the mailbox and label works, and the clear is tied to handling of the first child's response.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.work.label.LabelListComplexWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadListComplexWork : AbstractApiCompoundWork<Unit> {

    private val isFirstLoading: Boolean
    private val threadListFetchWork: ThreadListFetchAndUpdateWork
    /**
     * clear all threads in db, except local draft
     */
    private val resetDb: Boolean

    constructor(
        workEnvironment: WorkEnvironment,
        dataSetInfo: DataSetInfo,
        offset: Int,
        limit: Int,
    ) : super(workEnvironment) {

        // Load-more never resets the database, since only the first-load constructor can set
        // resetDb to true.
        this.isFirstLoading = false
        this.threadListFetchWork = ThreadListFetchAndUpdateWork.generateForLoadMore(
            workEnvironment,
            dataSetInfo,
            offset,
            limit,
        )
        this.resetDb = false
    }

    constructor(
        workEnvironment: WorkEnvironment,
        dataSetInfo: DataSetInfo,
        resetDb: Boolean,
    ) : super(workEnvironment) {
        this.isFirstLoading = true
        this.threadListFetchWork = ThreadListFetchAndUpdateWork.generateForFirstTime(
            workEnvironment,
            dataSetInfo,
        )
        this.resetDb = resetDb
    }

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        return listOf<AbstractApiRequestWork<*, *>>(
            MailboxListComplexWork(workEnvironment, isFirstLoading, false),
            LabelListComplexWork(workEnvironment, isFirstLoading, false),
            threadListFetchWork,
        )
    }

    override fun onPreHandleChildResponse(childIndex: Int, work: AbstractApiRequestWork<*, *>) {
        if (resetDb && childIndex == 0) { // The first child is MailboxListComplexWork
            // Runs before the mailbox child's response is handled; local drafts are kept by this
            // clear.
            ThreadUtils.clearThreadExceptLocalDraft(workEnvironment.context)
        }
    }
}
