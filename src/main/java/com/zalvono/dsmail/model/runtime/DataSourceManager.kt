package com.zalvono.dsmail.model.runtime

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import javax.inject.Inject

/**
 * Names data sources for titles and search summaries, from the account's mailboxes and labels.
 */
class DataSourceManager @Inject constructor(
    @ApplicationContext private val context: Context,
    val mailboxManager: MailboxManager?,
    val labelManager: LabelManager,
) {

    /**
     * The title of the list showing this source; null for sources without a name of their own
     * (none, search, contact profile) or whose mailbox isn't loaded yet, where the current title stays.
     */
    fun computeDataSourceTitle(dataSourceInfo: DataSourceInfo): String? {
        return when {
            dataSourceInfo.isForAll -> context.getString(R.string.all_mailboxes)
            dataSourceInfo.isForStar -> context.getString(R.string.category_star)
            dataSourceInfo.isForMailbox -> computeMailboxName(dataSourceInfo.mailboxId)
            dataSourceInfo.isForLabel -> computeLabelName(dataSourceInfo.labelId)
            dataSourceInfo.isForPriorityMailbox -> when {
                dataSourceInfo.mailboxId != 0 -> computeMailboxName(dataSourceInfo.mailboxId)
                dataSourceInfo.labelId != 0 -> computeLabelName(dataSourceInfo.labelId)
                else -> null
            }
            else -> null
        }
    }

    private fun computeMailboxName(mailboxId: Int): String? =
        mailboxManager?.computeMailboxName(mailboxId, false)?.takeIf { it.isNotEmpty() }

    private fun computeLabelName(labelId: Int): String? = labelManager.queryLabel(labelId)?.fullName
}
