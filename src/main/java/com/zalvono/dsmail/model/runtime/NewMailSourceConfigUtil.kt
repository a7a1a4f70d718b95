/*
 * Collects the enabled data source items into a NewMailSourceConfig that holds a star flag, a list
 * of mailbox ids and a list of label ids.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig

object NewMailSourceConfigUtil {

    val FILTERED_OUT_MAILBOXES: List<Int> = listOf(MailboxInfo.DRAFTS_ID, MailboxInfo.SENT_ID, MailboxInfo.TRASH_ID, MailboxInfo.JUNK_ID, MailboxInfo.SCHEDULE_ID)

    fun convertToNewMailSourceConfig(
        dataSourceConfigItemList: List<DataSourceConfigItem>
    ): NewMailSourceConfig {

        val mailboxIds = mutableListOf<Int>()
        val labelIds = mutableListOf<Int>()
        var withStar = false
        // Disabled items are dropped before their data source info is read.
        dataSourceConfigItemList
            .filter { it.isEnabled }
            .map { it.dataSourceInfo }
            .forEach {
                // The branches are checked in order and only the first match applies. An item
                // flagged for star adds no mailbox or label, and an item matching none of the
                // flags is ignored.
                when {
                    it.isForStar -> {
                        withStar = true
                    }
                    it.isForMailbox -> {
                        mailboxIds.add(it.mailboxId)
                    }
                    it.isForLabel -> {
                        labelIds.add(it.labelId)
                    }
                }
            }

        return NewMailSourceConfig().apply {
            this.isWithStar = withStar
            setMailboxIds(mailboxIds)
            setLabelIds(labelIds)
        }
    }
}
