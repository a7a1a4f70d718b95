/*
 * Gson-mapped settings naming which sources new-mail handling covers: the starred view, mailbox
 * ids and label ids. convertToDataSourceConfigItemList turns them into config items, and the
 * setters replace the stored ids.
 */
package com.zalvono.dsmail.model.data.newmail

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo

class NewMailSourceConfig {

    @SerializedName("with_star")
    var isWithStar = false

    @SerializedName("mailbox_id_list")
    private val mailboxIds = ArrayList<Int>()

    @SerializedName("label_id_list")
    private val labelIds = ArrayList<Int>()

    /**
     * Returns the backing list itself, so it reflects later setMailboxIds calls.
     */
    val mailboxIdList: List<Int>
        get() = mailboxIds

    val labelIdList: List<Int>
        get() = labelIds

    /**
     * Order is star, then mailboxes, then labels, each marked true; e.g. star on, mailboxes [2],
     * labels [4, 6] give star, mailbox 2, label 4, label 6.
     */
    fun convertToDataSourceConfigItemList(): List<DataSourceConfigItem> {
        return ArrayList<DataSourceConfigItem>().apply {
            if (isWithStar) {
                add(DataSourceConfigItem(DataSourceInfo.generateByStar(), true))
            }
            addAll(mailboxIdList.map {
                DataSourceConfigItem(
                    DataSourceInfo.generateByMailbox(it),
                    true
                )
            })
            addAll(labelIdList.map {
                DataSourceConfigItem(
                    DataSourceInfo.generateByLabel(it),
                    true
                )
            })
        }
    }

    /**
     * Clears first, so a call replaces the ids instead of appending.
     */
    fun setMailboxIds(idList: Collection<Int>) {
        mailboxIds.clear()
        mailboxIds.addAll(idList)
    }

    fun setLabelIds(idList: Collection<Int>) {
        labelIds.clear()
        labelIds.addAll(idList)
    }
}
