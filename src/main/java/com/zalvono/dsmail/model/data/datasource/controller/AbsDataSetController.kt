/*
 * Base for data set controllers: it holds the current DataSourceInfo, which starts as the value
 * from generateByNone, and compares it with plain equality. queryDataSet returns null unless a
 * subclass overrides it.
 */
package com.zalvono.dsmail.model.data.datasource.controller

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo

abstract class AbsDataSetController : IfDataSetController {

    private var mDataSourceInfo: DataSourceInfo = DataSourceInfo.generateByNone()

    val dataSourceInfo: DataSourceInfo
        get() = mDataSourceInfo

    open fun setDataSourceInfo(dataSourceInfo: DataSourceInfo) {
        mDataSourceInfo = dataSourceInfo
    }

    override fun isTheSameDataSourceInfo(dataSourceInfo: DataSourceInfo?): Boolean {
        return mDataSourceInfo == dataSourceInfo
    }

    override fun queryDataSet(): DataSetController.QueryDataSetResult? {
        return null
    }
}
