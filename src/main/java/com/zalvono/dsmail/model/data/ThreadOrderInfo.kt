/*
 * Pairs a thread id with the arrival time shown for it, so thread lists can be ordered and
 * compared. Equality and hashing use the id alone.
 */
package com.zalvono.dsmail.model.data

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import java.io.Serializable

class ThreadOrderInfo(val id: Long, var displayArrivalTime: Long) : Serializable {
    /**
     * displayArrivalTime is left out, so two entries with the same id are equal even with
     * different times. Changing the time also never changes the hash.
     */
    override fun equals(other: Any?): Boolean {
        val convertedObject = other as? ThreadOrderInfo
        return convertedObject != null && convertedObject.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {

        const val TIME_UNKNOWN = 0L

        private const val serialVersionUID = -87868590936509633L

        /**
         * Keeps the input order and takes each time from the thread's display arrival info for the
         * given data source.
         */
        fun convertToOrderInfoList(threadList: List<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): List<ThreadOrderInfo> {
            val orderInfoList = ArrayList<ThreadOrderInfo>(threadList.size)
            for (thread in threadList) {
                val orderInfo = thread.getDisplayArrivalInfo(dataSourceInfo)
                orderInfoList.add(ThreadOrderInfo(thread.id, orderInfo.time))
            }
            return orderInfoList
        }
    }
}
