/*
 * Writes thread lists to the local database through ThreadUtils. Each write flattens every thread
 * with expandForDbInSingleMessageMode and files the rows under the dataSourceInfo held by the base
 * class, then passes the original threads to ScheduleSendHelper. Set the data source before
 * writing, or rows land under the initial value from the base class.
 */
package com.zalvono.dsmail.model.data.datasource.controller

import android.content.Context
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.model.data.thread.ThreadInfoForDb
import com.zalvono.dsmail.model.runtime.ScheduleSendHelper
import com.zalvono.dsmail.providers.thread.ThreadUtils

class DbDataSetController(private val context: Context) : AbsDataSetController() {

    override fun insert(threadList: List<MessageThread>, totalCount: Int) {
        // An empty list skips the database call, but it still reaches the schedule-send check
        // below.
        if (threadList.isNotEmpty()) {
            val threadAndMessageList = mutableListOf<ThreadInfoForDb>()
            threadList.forEach { thread ->
                threadAndMessageList.addAll(
                    thread.expandForDbInSingleMessageMode()
                )
            }
            ThreadUtils.insertOrUpdateThread(
                context,
                dataSourceInfo,
                threadAndMessageList
            )
        }
        ScheduleSendHelper.addLatestScheduledSendCheckByMessageThread(threadList)
    }

    override fun replace(
        threadList: List<MessageThread>,
        totalCount: Int,
        saveDbInAnotherThread: Boolean
    ) {
        // Unlike insert, there is no empty check here, so an empty list still calls
        // replaceAllThreadByDataSource for this data source.
        val threadAndMessageList = mutableListOf<ThreadInfoForDb>()
        threadList.forEach { thread ->
            threadAndMessageList.addAll(
                thread.expandForDbInSingleMessageMode()
            )
        }
        ThreadUtils.replaceAllThreadByDataSource(
            context,
            dataSourceInfo,
            threadAndMessageList
        )
        ScheduleSendHelper.addLatestScheduledSendCheckByMessageThread(threadList)
    }

    override fun update(threadList: List<MessageThread>) {
        val threadAndMessageList = mutableListOf<ThreadInfoForDb>()
        threadList.forEach { thread ->
            threadAndMessageList.addAll(
                thread.expandForDbInSingleMessageMode()
            )
        }
        ThreadUtils.insertOrUpdateThread(
            context,
            dataSourceInfo,
            threadAndMessageList
        )
        ScheduleSendHelper.addLatestScheduledSendCheckByMessageThread(threadList)
    }

    override fun remove(threadIdList: List<Long>) {
        // An empty id list makes no database call.
        if (threadIdList.isNotEmpty()) {
            ThreadUtils.deleteThread(context, threadIdList)
        }
    }
}
