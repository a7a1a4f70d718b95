package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.model.data.datasource.controller.DataSetController

/**
 * Each event applies its own change to a controller's cached data set.
 */
interface IfDataChangedEvent {
    fun updateDataSet(dataSetController: DataSetController)
}
