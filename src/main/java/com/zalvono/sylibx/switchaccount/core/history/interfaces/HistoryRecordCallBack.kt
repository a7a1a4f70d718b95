package com.zalvono.sylibx.switchaccount.core.history.interfaces

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

/**
 * Told about each local change of the history, so it can be passed on to the other apps.
 * sentList names the packages that already have the change.
 */
interface HistoryRecordCallBack {
    fun onAddOrUpdateHistory(record: HistoryRecord, sentList: List<String>?)

    fun onDeleteHistory(record: HistoryRecord, sentList: List<String>?)
}
