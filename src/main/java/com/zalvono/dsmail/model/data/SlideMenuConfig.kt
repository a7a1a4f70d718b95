/*
 * Holds the slide menu's remembered state: which single entry is selected (a mailbox, a label, a
 * priority mailbox or the star view) and which groups, mailboxes and labels are expanded. Gson
 * maps the fields to the JSON names shown. The select setters all call clearSelect first, so at
 * most one kind of selection is set at any time. DataSourceInfo and PriorityMailbox values are
 * checked against that stored choice through the isSelectedItem overloads. The expansion sets can
 * be trimmed to the ids that still exist.
 */
package com.zalvono.dsmail.model.data

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.adapters.viewItem.SlideMenuGroupType
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.util.LogUtil

class SlideMenuConfig {
    /**
     * Star is kept as a flag rather than an id because the star view has no id of its own.
     */
    @SerializedName("is_star")
    var isAsSelectStar: Boolean = false
        private set
    /**
     * Zero means no mailbox is selected, so a mailbox with id 0 can never show as selected. The
     * same rule holds for keptLabelId.
     */
    @SerializedName("mailbox_id")
    var keptMailboxId: Int = 0
        private set
    @SerializedName("label_id")
    var keptLabelId: Int = 0
        private set
    @SerializedName("priority_mailbox")
    var keptPriorityMailbox: PriorityMailbox = PriorityMailbox.UNDEFINED
        private set
    /**
     * Expanded ids are kept in LinkedHashSet instances, so each id is stored once and insertion
     * order is kept.
     */
    @SerializedName("expanded_mailbox_ids")
    val expandedMailboxIds: MutableSet<Int> = LinkedHashSet()
    @SerializedName("expanded_label_ids")
    val expandedLabelIds: MutableSet<Int> = LinkedHashSet()
    /**
     * The group flags start as true on a new instance, so groups are expanded until
     * setGroupExpanded turns them off.
     */
    @SerializedName("is_mailbox_expanded")
    private var isMailboxExpanded = true
    @SerializedName("is_share_mailbox_expanded")
    private var isShareMailboxExpanded = true
    @SerializedName("is_label_expanded")
    private var isLabelExpanded = true

    val isAsSelectMailbox: Boolean
        get() = keptMailboxId != 0

    val isAsSelectLabel: Boolean
        get() = keptLabelId != 0

    val isAsSelectPriorityMailbox: Boolean
        get() = keptPriorityMailbox != PriorityMailbox.UNDEFINED

    /**
     * Resets every selection kind to its "none" value, which keeps the one-selection-at-a-time
     * rule.
     */
    private fun clearSelect() {
        keptMailboxId = 0
        keptLabelId = 0
        keptPriorityMailbox = PriorityMailbox.UNDEFINED
        isAsSelectStar = false
    }

    private fun setAsSelectMailbox(mailboxId: Int) {
        clearSelect()
        keptMailboxId = mailboxId
    }

    private fun setAsSelectLabel(labelId: Int) {
        clearSelect()
        keptLabelId = labelId
    }

    /**
     * The old selection is cleared first, so a priority mailbox whose category is Undefined leaves
     * nothing selected at all.
     */
    fun setAsSelectPriorityMailbox(priorityMailbox: PriorityMailbox) {
        clearSelect()
        if (priorityMailbox.category !== PriorityMailbox.Category.Undefined) {
            keptPriorityMailbox = priorityMailbox
        }
    }

    private fun setAsSelectStar() {
        clearSelect()
        isAsSelectStar = true
    }

    /**
     * Checks run in the order star, mailbox, label, and the first match wins. An unmatched source
     * is only logged and the previous selection stays as it was.
     */
    fun setAsSelectDataSource(dataSource: DataSourceInfo) {
        when {
            dataSource.isForStar -> setAsSelectStar()
            dataSource.isForMailbox -> setAsSelectMailbox(dataSource.mailboxId)
            dataSource.isForLabel -> setAsSelectLabel(dataSource.labelId)
            else -> LogUtil.e(LOG_TAG, "Undefined dataSource $dataSource")
        }
    }

    /**
     * A match needs the same kind and the same id. For example, with keptMailboxId 5, a mailbox
     * source with id 5 gives true, while a label source gives false even if its labelId is 5.
     */
    fun isSelectedItem(dataSourceInfo: DataSourceInfo): Boolean {
        return if (isAsSelectMailbox && dataSourceInfo.isForMailbox) {
            keptMailboxId == dataSourceInfo.mailboxId
        } else if (isAsSelectLabel && dataSourceInfo.isForLabel) {
            keptLabelId == dataSourceInfo.labelId
        } else if (isAsSelectStar && dataSourceInfo.isForStar) {
            true
        } else {
            false
        }
    }

    fun isSelectedItem(priorityMailbox: PriorityMailbox): Boolean {
        return isAsSelectPriorityMailbox && keptPriorityMailbox == priorityMailbox
    }

    val isSelectionNothing: Boolean
        get() = !isAsSelectMailbox && !isAsSelectLabel && !isAsSelectStar && !isAsSelectPriorityMailbox

    /**
     * Group types other than MAILBOX, SHARE and LABEL fall into the empty else branch and are
     * ignored.
     */
    fun setGroupExpanded(type: SlideMenuGroupType, isExpanded: Boolean) {
        when (type) {
            SlideMenuGroupType.MAILBOX -> isMailboxExpanded = isExpanded
            SlideMenuGroupType.SHARE -> isShareMailboxExpanded = isExpanded
            SlideMenuGroupType.LABEL -> isLabelExpanded = isExpanded
            else -> {
            }
        }
    }

    fun isGroupExpanded(type: SlideMenuGroupType): Boolean {
        return when (type) {
            SlideMenuGroupType.MAILBOX -> isMailboxExpanded
            SlideMenuGroupType.SHARE -> isShareMailboxExpanded
            SlideMenuGroupType.LABEL -> isLabelExpanded
            // ACTION has no stored flag, so it is always reported as expanded.
            SlideMenuGroupType.ACTION -> true
        }
    }

    /**
     * Adding an id that is already there, or removing one that is absent, leaves the set
     * unchanged.
     */
    fun setMailboxExpanded(mailboxId: Int, isExpanded: Boolean) {
        if (isExpanded) {
            expandedMailboxIds.add(mailboxId)
        } else {
            expandedMailboxIds.remove(mailboxId)
        }
    }

    fun setLabelExpanded(labelId: Int, isExpanded: Boolean) {
        if (isExpanded) {
            expandedLabelIds.add(labelId)
        } else {
            expandedLabelIds.remove(labelId)
        }
    }

    fun isMailboxExpanded(mailboxId: Int): Boolean {
        return expandedMailboxIds.contains(mailboxId)
    }

    fun isLabelExpanded(labelId: Int): Boolean {
        return expandedLabelIds.contains(labelId)
    }

    /**
     * Keeps only the ids still in the given list. For example, {3, 7} with [7, 9] becomes {7}, and
     * an empty list clears the set.
     */
    fun removeExpandedMailboxIfNotExist(mailboxIds: List<Int>) {
        expandedMailboxIds.retainAll(mailboxIds)
    }

    fun removeExpandedLabelIfNotExist(labelIds: List<Int>) {
        expandedLabelIds.retainAll(labelIds)
    }

    /**
     * Writes only the mailbox, label and star selection to the debug log.
     */
    fun dump() {
        Log.d(LOG_TAG, "isAsSelectMailbox: " + isAsSelectMailbox + ", " + keptMailboxId)
        Log.d(LOG_TAG, "isAsSelectLabel: " + isAsSelectLabel + ", " + keptLabelId)
        Log.d(LOG_TAG, "isAsSelectStar: " + isAsSelectStar)
    }

    companion object {
        private val LOG_TAG = SlideMenuConfig::class.java.simpleName
    }
}
