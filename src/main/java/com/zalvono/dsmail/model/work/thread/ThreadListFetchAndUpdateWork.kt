/*
 * Wraps a thread-list request so that, once its response arrives, the fetched threads are written
 * into the data set the request was made for. Each companion factory picks a base request and
 * pairs it with an update lambda. The first load replaces the whole list. Load-more and fetch-new
 * insert threads instead. The first-load and fetch-new paths also store the last-modified time. On
 * response, the lambda runs only if the base work exposes thread-list results and its conversation
 * mode still matches the current preference. The data set's controller must also still be bound to
 * the same data source.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.data.datasource.controller.IfDataSetController
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.preference.LastModifiedTimeUtils
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestProxyWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.DummyApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadListFetchAndUpdateWork private constructor(
    workEnvironment: WorkEnvironment,
    private val mDataSetInfo: DataSetInfo,
    baseWork: AbstractApiRequestWork<*, *>,
    private val updateThreadList: (IfDataSetController, List<MessageThread>, Int) -> Unit,
) : AbstractApiRequestProxyWork<Unit>(workEnvironment) {

    companion object {
        fun generateForFirstTime(workEnvironment: WorkEnvironment, dataSetInfo: DataSetInfo): ThreadListFetchAndUpdateWork {
            val dataSourceInfo = dataSetInfo.dataSourceInfo
            val work = ThreadListFetchWork.generateForFirstTime(workEnvironment, dataSourceInfo)
            return ThreadListFetchAndUpdateWork(workEnvironment, dataSetInfo, work) { dataSetCtrl, threadList, total ->
                dataSetCtrl.replace(threadList, total, true)
                // Stores the last-modified time derived from the fetched threads, which
                // generateForSafeFetchNew later reads to request only newer threads.
                LastModifiedTimeUtils.setLastModifiedTime(dataSourceInfo, threadList)
            }
        }

        fun generateForLoadMore(workEnvironment: WorkEnvironment, dataSetInfo: DataSetInfo, offset: Int, limit: Int): ThreadListFetchAndUpdateWork {
            val dataSourceInfo = dataSetInfo.dataSourceInfo
            val work = ThreadListFetchWork.generateForLoadMore(workEnvironment, dataSourceInfo, offset, limit)
            // Load-more inserts a page fetched by offset and limit and leaves the stored
            // last-modified time unchanged.
            return ThreadListFetchAndUpdateWork(workEnvironment, dataSetInfo, work) { dataSetCtrl, threadList, total ->
                dataSetCtrl.insert(threadList, total)
            }
        }

        private fun generateForFetchNew(workEnvironment: WorkEnvironment, dataSetInfo: DataSetInfo, lastModifiedTime: Long): ThreadListFetchAndUpdateWork {
            val dataSourceInfo = dataSetInfo.dataSourceInfo
            val work = ThreadListFetchNewWork.generateInstance(workEnvironment, dataSourceInfo, lastModifiedTime)
            return ThreadListFetchAndUpdateWork(workEnvironment, dataSetInfo, work) { dataSetCtrl, threadList, total ->
                dataSetCtrl.insert(threadList, total)
                LastModifiedTimeUtils.setLastModifiedTime(dataSourceInfo, threadList)
            }
        }

        fun generateForSafeFetchNew(workEnvironment: WorkEnvironment, dataSetInfo: DataSetInfo): ThreadListFetchAndUpdateWork {
            val dataSourceInfo = dataSetInfo.dataSourceInfo
            val lastModifiedTime = LastModifiedTimeUtils.getLastModifiedTime(dataSourceInfo)
            // A stored time of 0 means no time has been recorded, so a full first-time load is
            // done instead. Otherwise the request starts one past the stored value, e.g. a stored
            // 1000 asks from 1001.
            return if (lastModifiedTime != 0L) {
                generateForFetchNew(workEnvironment, dataSetInfo, lastModifiedTime + 1)
            } else {
                generateForFirstTime(workEnvironment, dataSetInfo)
            }
        }
    }

    /**
     * Chosen once at construction: for a data source flagged as none, a dummy work replaces the
     * supplied baseWork.
     */
    private val mRealBaseWork: AbstractApiRequestWork<*, *> = if (mDataSetInfo.dataSourceInfo.isForNone)
        DummyApiRequestWork<Unit>(workEnvironment)
    else
        baseWork

    override fun getBaseWork(): AbstractApiRequestWork<*, *> {
        return mRealBaseWork
    }

    override fun onHandleResponse(responseVo: BasicResponseVo) {
        super.onHandleResponse(responseVo)

        when (mRealBaseWork) {
            is IfThreadListFetchWork ->
                if (mRealBaseWork.useConversationMode == PreferenceUtilities.getUseConversationMode(workEnvironment)) {
                    val total = mRealBaseWork.resultTotalCount
                    val newThreadList = mRealBaseWork.resultThreadList

                    val dataSourceInfo = mDataSetInfo.dataSourceInfo
                    val dataSetCtrl = mDataSetInfo.dataSetController

                    // If the controller is null, or now belongs to a different data source, the
                    // response is discarded without updating anything.
                    if (dataSetCtrl != null &&
                        dataSetCtrl.isTheSameDataSourceInfo(dataSourceInfo)
                    ) {
                        updateThreadList(dataSetCtrl, newThreadList, total)
                    }
                }
        }
    }

}
