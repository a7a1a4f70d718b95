/*
 * Builds a compound work that refreshes mail data around the message described by
 * navigationMailInfo. onPrepareRequestWorkList assembles the sub-works in a fixed list order: an
 * optional mark-as-read, then the mailbox list, then the label list, then one thread-list fetch
 * for each distinct data source. getThreadListFetchWork pairs each data source with its own
 * database-backed data set controller before creating that fetch.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.datasource.DataSetInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DbDataSetController
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.work.label.LabelListComplexWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.dsmail.model.work.message.MessageSetReadWork
import com.zalvono.dsmail.model.work.thread.ThreadListFetchAndUpdateWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class NewMailUpdateWork(
    workEnvironment: WorkEnvironment,
    private val navigationMailInfo: NavigationMailInfo,
    private val isSetMessageRead: Boolean,
    private val useConversationMode: Boolean?
) :
    AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        // without a given mode, refresh both conversation and non-conversation data sources
        val interestedModes =
            useConversationMode?.let { listOf(it) } ?: listOf(
                true,
                false
            )
        // The set drops duplicates, so a null mode yields two lookups but only one thread fetch
        // when both modes return equal DataSourceInfo.
        val dsInfoSet = interestedModes.map { useConversationMode ->
            navigationMailInfo.getDataSourceInfo(useConversationMode)
        }.toSet()
        val works = mutableListOf<AbstractApiRequestWork<*, *>>()
        // Only the single message id from navigationMailInfo is marked, and this work is placed
        // first in the list.
        if (isSetMessageRead) {
            works.add(
                MessageSetReadWork(
                    workEnvironment,
                    listOf(navigationMailInfo.messageId),
                    true
                )
            )
        }
        // Both list works take the same false argument.
        works.add(
            MailboxListComplexWork(workEnvironment,
                false
            )
        )

        works.add(
            LabelListComplexWork(workEnvironment,
                false
            )
        )

        // One fetch work is added per distinct data source, giving one or two entries depending on
        // the mode and the set above.
        dsInfoSet.forEach { dsInfo ->
            works.add(getThreadListFetchWork(dsInfo))
        }
        return works
    }

    private fun getThreadListFetchWork(dataSourceInfo: DataSourceInfo): ThreadListFetchAndUpdateWork {
        // The !! throws if the environment has no context; each data source gets a fresh
        // controller bound to it before DataSetInfo is built.
        val dataSetController = DbDataSetController(workEnvironment.context!!).also {
            it.setDataSourceInfo(dataSourceInfo)
        }
        val dataSetInfo = DataSetInfo(dataSourceInfo, dataSetController)
        return ThreadListFetchAndUpdateWork.generateForSafeFetchNew(
            workEnvironment,
            dataSetInfo
        )
    }
}
