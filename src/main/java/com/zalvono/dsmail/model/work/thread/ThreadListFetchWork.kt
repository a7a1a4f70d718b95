/*
 * Runs one thread-list request against the mail API for a data source's search condition, either
 * as a plain paged listing or limited to threads modified after a given time. Callers create it
 * only through the companion factories, which fix offset, limit, mode and last-modified time
 * together. onPrepareRequestCall builds the request, and onHandleResponse fills resultTotalCount
 * and resultThreadList, which are read through IfThreadListFetchWork after a response has been
 * handled.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.dsmail.net.vos.response.ThreadListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * useConversationMode defaults to the stored preference, read at construction. Only the FetchNew
 * and GetTotal factories pass it in explicitly.
 */
class ThreadListFetchWork private constructor(
    environment: WorkEnvironment,
    dataSourceInfo: DataSourceInfo,
    private val mOffset: Int,
    private val mLimit: Int,
    private var mMode: Mode,
    private val mLastModifiedTime: Long,
    override val useConversationMode: Boolean = PreferenceUtilities.getUseConversationMode(environment)
) : BaseMailClientApiRequestWork<Unit, ThreadListResponseVo>(environment), IfThreadListFetchWork {

    private val mSearchCondition: SearchCondition = dataSourceInfo.searchCondition

    /**
     * Holds the total reported by the server. It stays 0 until a response is handled.
     */
    override var resultTotalCount: Int = 0
        private set
    /**
     * Set only in onHandleResponse. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var resultThreadList: List<MessageThread>
        private set


    override fun onPrepareRequestCall(): ApiRequestCall<ThreadListResponseVo> {
        // fetch new only asks for threads modified after the last modified time
        return when {
            // Only FetchNew adds the last-modified filter. FirstTime, LoadMore and GetTotal all
            // build the plain listing and differ only in offset and limit.
            mMode.isForFetchNew -> ApiThread().setAsListByConditionNewerThanLastModified(mSearchCondition,
                    mLastModifiedTime, mOffset, mLimit, useConversationMode)
            else -> ApiThread().setAsListByCondition(mSearchCondition, mOffset, mLimit, useConversationMode)
        }
    }

    override fun onHandleResponse(responseVo: ThreadListResponseVo) {
        resultTotalCount = responseVo.total
        // Each MessageThread is built with the same conversation-mode flag that the request used.
        resultThreadList = responseVo.threadList.map { threadVo -> MessageThread(threadVo, useConversationMode) }
    }

    private enum class Mode {
        FirstTime,
        LoadMore,
        FetchNew,
        GetTotal;

        val isForFetchNew: Boolean
            get() = FetchNew == this
    }

    companion object {
        fun generateForFirstTime(workEnvironment: WorkEnvironment, dataSourceInfo: DataSourceInfo): ThreadListFetchWork {
            // Starts at offset 0 with the fixed first-sync count and a last-modified time of 0.
            return ThreadListFetchWork(workEnvironment, dataSourceInfo, 0, Common.COUNT_FOR_SYNC__FIRST_TIME, Mode.FirstTime, 0)
        }

        fun generateForLoadMore(workEnvironment: WorkEnvironment, dataSourceInfo: DataSourceInfo,
                                offset: Int, limit: Int): ThreadListFetchWork {
            return ThreadListFetchWork(workEnvironment, dataSourceInfo, offset, limit, Mode.LoadMore, 0)
        }

        fun generateForFetchNew(workEnvironment: WorkEnvironment, dataSourceInfo: DataSourceInfo,
                                lastModifiedTime: Long, useConversationMode: Boolean): ThreadListFetchWork {
            return ThreadListFetchWork(workEnvironment, dataSourceInfo, 0, -1, Mode.FetchNew, lastModifiedTime, useConversationMode)
        }

        fun generateForGetTotal(workEnvironment: WorkEnvironment, dataSourceInfo: DataSourceInfo, useConversationMode: Boolean): ThreadListFetchWork {
            return ThreadListFetchWork(workEnvironment, dataSourceInfo, 0, 0, Mode.GetTotal, 0, useConversationMode)
        }
    }
}
