/*
 * Contract for a data set tied to one DataSourceInfo, with insert, replace, update and remove
 * taking thread lists or thread ids. The Db implementation stores them, and the Ui one ignores
 * them.
 */
package com.zalvono.dsmail.model.data.datasource.controller

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThread

interface IfDataSetController {

    fun isTheSameDataSourceInfo(dataSourceInfo: DataSourceInfo?): Boolean

    fun queryDataSet(): DataSetController.QueryDataSetResult?

    fun insert(threadList: List<MessageThread>, totalCount: Int)
    fun replace(
        threadList: List<MessageThread>,
        totalCount: Int,
        saveDbInAnotherThread: Boolean = false
    )

    fun update(threadList: List<MessageThread>)
    fun remove(threadIdList: List<Long>)
}
