/*
 * Defines events that edit a cached thread list. Each subclass applies itself to a data set
 * controller and reports whether the thread list changed.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

abstract class BaseDataChangedEvent {
    var shouldUpdateThreadListForUndo: Boolean = true
    abstract fun updateDataSet(dataSetController: DataSetController)
    protected abstract fun updateThreadList(
            threadPreviewList: MutableList<MessageThreadPreview>,
            dataSourceInfo: DataSourceInfo): Boolean
}
