/*
 * Drives a sectioned list for choosing a mailbox. The list can start with an "all" root row and a
 * spacer, followed by a recent section, the main mailbox section and a shared section.
 * notifyItemChanged reads the tree from MailboxManager, rebuilds the three node lists, then
 * refreshes the view. getItemCount, getItemViewType, getSection and getMailboxNode all work out
 * row positions from the same list sizes, flags and titleOffset, so a change to one must be
 * matched in the others. MailboxItemHolder sets each row's indentation, subtitle and enabled state
 * from ChooseMailboxDisplayOptions. Filter mode hides the recent section and all section titles,
 * and matches nodes against their displayed title.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemIndentFolderBinding
import com.zalvono.dsmail.databinding.ItemShareAccountBinding
import com.zalvono.dsmail.databinding.ItemSpaceBinding
import com.zalvono.dsmail.databinding.ItemTitleBinding
import com.zalvono.dsmail.ext.setEnabledStateAndAlpha
import com.zalvono.dsmail.model.data.mailbox.ChooseMailboxDisplayOptions
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.data.mailbox.MailboxTree
import com.zalvono.dsmail.model.preference.RecentMailBoxAndLabelUtils
import com.zalvono.dsmail.model.runtime.MailboxManager

/**
 * Works out rows only from its three node lists and root, and those are filled only by
 * notifyItemChanged, so the list is empty until that has run.
 */
class ChooseMailboxAdapter(
    context: Context,
    private val mailboxManager: MailboxManager,
    private val displayMailboxOptions: ChooseMailboxDisplayOptions
) : ChooseItemAdapter<MailboxNode>(context, displayMailboxOptions) {

    /**
     * Resolved from the real id behind MailboxInfo.ARCHIVE_ID. It stays null when that id is not
     * positive or the tree has no such node.
     */
    private var customizedArchivedMailbox: MailboxNode? = null

    private var root: MailboxNode? = null

    private val recentMailboxNodeList = mutableListOf<MailboxNode>()
    private val mailboxNodeList = mutableListOf<MailboxNode>()
    private val shareMailboxNodeList = mutableListOf<MailboxNode>()

    /**
     * Extra rows for a section title. This is zero whenever section titles are hidden.
     */
    private val titleOffset: Int
        get() = if (isShowSection) TITLE_OFFSET else 0

    /**
     * The recent section's row count, title included, or zero when the section is hidden. Because
     * of the zero, the range arithmetic below needs no separate check for a hidden section.
     */
    private val recentMailboxDisplaySize
        get() = if (isShowRecent) recentMailboxNodeList.size + titleOffset else 0

    /**
     * Unlike the other sections, the main mailbox section is always counted, even when it is
     * empty.
     */
    private val mailboxDisplaySize
        get() = mailboxNodeList.size + titleOffset

    private val shareMailboxDisplaySize
        get() = if (isShowShare) shareMailboxNodeList.size + titleOffset else 0

    private val isShowShare: Boolean
        get() = displayMailboxOptions.isToShowShare && shareMailboxNodeList.isNotEmpty()

    /**
     * Filter mode always hides the recent section, even when recent nodes exist.
     */
    private val isShowRecent: Boolean
        get() = !isFilterMode && displayMailboxOptions.isToShowRecent &&
            recentMailboxNodeList.isNotEmpty()

    /**
     * isShowShare does not check filter mode, so filtered share nodes still count in getItemCount.
     * They then follow the mailbox rows with no title, because titleOffset is 0.
     */
    private val isShowSection: Boolean
        get() = !isFilterMode && (isShowShare || isShowRecent)

    /**
     * The two if checks repeat guards that the size getters already apply, so each term is zero
     * when its section is hidden.
     */
    override fun getItemCount(): Int {
        var total = mailboxDisplaySize
        if (displayMailboxOptions.isToShowRoot()) total += ROOT_AND_EMPTY_HOLDER_OFFSET
        if (isShowRecent) total += recentMailboxDisplaySize
        if (isShowShare) total += shareMailboxDisplaySize
        return total
    }

    /**
     * root is assigned before notifyDataSetChanged so the MAILBOX_ALL row can bind it. When recent
     * or share is turned off in the options, that list is never filled and stays empty.
     */
    override fun notifyItemChanged() {
        val mailboxTree = mailboxManager.getMailboxTree()
        root = mailboxTree.root

        setupMailboxNodeList(mailboxTree)
        setupCustomizedArchiveMailbox(mailboxTree)
        if (displayMailboxOptions.isToShowRecent) {
            setupRecentMailboxNodeList(mailboxTree)
        }
        if (displayMailboxOptions.isToShowShare) {
            setupShareMailboxNodeList()
        }
        notifyDataSetChanged()
    }

    /**
     * Predefined top mailboxes come first, with the star entry placed among them when asked for,
     * and the remaining tops follow. Filter mode keeps only nodes whose display title contains
     * filterText, ignoring case.
     */
    private fun setupMailboxNodeList(mailboxTree: MailboxTree) {
        val predefinedMailboxRule = displayMailboxOptions.predefinedMailboxRule
        val filteredOutIdList = displayMailboxOptions.filteredOutIdList
        val disabledIds = displayMailboxOptions.disabledIds
        val predefinedTopMailboxList = mailboxManager.getPredefinedTopMailboxList()
        val restTop = mailboxManager.getRestTop()

        val filteredPredefinedTopList = mailboxTree.enumerateWithoutRoot(
            predefinedMailboxRule,
            predefinedTopMailboxList,
            filteredOutIdList,
            disabledIds
        )
        val predefinedTopList = if (displayMailboxOptions.isToShowStar) {
            getPredefinedMailboxesWithStar(filteredPredefinedTopList)
        } else {
            filteredPredefinedTopList
        }
        val restTopList = mailboxTree.enumerateWithoutRoot(
            predefinedMailboxRule,
            restTop,
            filteredOutIdList,
            disabledIds
        )

        // Filtering on getDisplayTitle means the match uses the same text the row shows, including
        // the star and root labels.
        val newMailboxNodeList = (predefinedTopList + restTopList)
            .filter { mailboxNode ->
                !isFilterMode || getDisplayTitle(mailboxNode).contains(filterText, true)
            }
        mailboxNodeList.clear()
        mailboxNodeList.addAll(newMailboxNodeList)
    }

    private fun setupCustomizedArchiveMailbox(mailboxTree: MailboxTree) {
        val customizedArchivedMailboxId = mailboxManager.getRealMailboxId(MailboxInfo.ARCHIVE_ID)
        customizedArchivedMailbox = if (customizedArchivedMailboxId > 0) {
            mailboxTree.findMailbox(customizedArchivedMailboxId)
        } else null
    }

    private fun setupRecentMailboxNodeList(mailboxTree: MailboxTree) {
        // subtract yields a set, so duplicate ids collapse while the stored order is kept.
        // Disabled and filtered-out ids are removed before they are looked up.
        val recentMoveToMailboxIds = RecentMailBoxAndLabelUtils.getRecentMoveToMailBoxes()
            .subtract(displayMailboxOptions.disabledIds)
            .subtract(displayMailboxOptions.filteredOutIdList.toSet())

        recentMailboxNodeList.clear()
        // mapNotNull drops recent ids that no longer exist in the current tree.
        recentMailboxNodeList.addAll(
            recentMoveToMailboxIds
                .mapNotNull { mailboxTree.findMailbox(it.toInt()) }
        )
    }

    /**
     * In filter mode, share-account header nodes are removed and the other shared nodes must match
     * filterText. The sections share no title rows then, so no header rows are left.
     */
    private fun setupShareMailboxNodeList() {
        shareMailboxNodeList.clear()
        shareMailboxNodeList.addAll(
            mailboxManager.getVisibleShareNodes()
                .filter { mailboxNode ->
                    !isFilterMode ||
                            !mailboxNode.isShareAccount &&
                            getDisplayTitle(mailboxNode).contains(filterText, true)
                }
        )
    }

    interface EventListener : ChooseItemAdapter.EventListener<MailboxNode>

    /**
     * MAILBOX and MAILBOX_ALL share the folder layout. The share-account header reuses
     * TitleItemHolder with its own layout. Every other type, including EMPTY, gets a spacer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_VIEW_TYPE__MAILBOX, ITEM_VIEW_TYPE__MAILBOX_ALL -> {
                val binding = ItemIndentFolderBinding.inflate(inflater, parent, false)
                MailboxItemHolder(binding)
            }
            ITEM_VIEW_TYPE__SECTION_TITLE -> {
                val binding = ItemTitleBinding.inflate(inflater, parent, false)
                TitleItemHolder(binding.root)
            }
            ITEM_VIEW_TYPE__SHARE_ACCOUNT -> {
                val binding = ItemShareAccountBinding.inflate(inflater, parent, false)
                TitleItemHolder(binding.root)
            }
            else -> {
                val binding = ItemSpaceBinding.inflate(inflater, parent, false)
                EmptyItemHolder(binding.root)
            }
        }
    }

    /**
     * The EMPTY spacer has no branch and is never bound. The all row binds nothing while root is
     * null.
     */
    override fun doBindViewHolder(itemHolder: ItemHolder, position: Int) {
        when (itemHolder.itemViewType) {
            ITEM_VIEW_TYPE__MAILBOX -> (itemHolder as? MailboxItemHolder)
                ?.bindMailbox(getMailboxNode(position)) ?: Unit
            ITEM_VIEW_TYPE__SECTION_TITLE -> (itemHolder as? TitleItemHolder)
                ?.bindTitle(context.getString(getSection(position).titleRes)) ?: Unit
            ITEM_VIEW_TYPE__MAILBOX_ALL -> (itemHolder as? MailboxItemHolder)
                ?.let { root?.let { root -> it.bindMailbox(root) } } ?: Unit
            ITEM_VIEW_TYPE__SHARE_ACCOUNT -> (itemHolder as? TitleItemHolder)
                ?.bindTitle(mailboxManager.computeAccountString(getMailboxNode(position).owner)) ?: Unit
        }
    }

    open inner class MailboxItemHolder(itemViewBinding: ItemIndentFolderBinding) :
        DataItemHolder(
            itemViewBinding,
            R.layout.icon_mailbox,
            R.string.confirm_delete_mailbox,
            false
        ) {

        /**
         * After notifying the listener, every row is rebound so that each check mark is recomputed
         * from displayMailboxOptions.selectedId.
         */
        override fun onClickItem() {
            notifyOnItemClick(boundData)
            notifyDataSetChanged()
        }

        /**
         * boundData is set before anything else reads it. Recent rows and filter-mode rows are
         * drawn flat at ROOT_LEVEL with a non-indented subtitle. A row is disabled if it is on the
         * archive mailbox's ancestor path while editing, is in disabledIds, is a predefined
         * mailbox rejected by the rule, or is read-only when isToDisableReadOnly is set.
         */
        fun bindMailbox(mailboxNode: MailboxNode) {
            check.isActivated = displayMailboxOptions.selectedId == mailboxNode.id
            boundData = mailboxNode
            val isRecentMailbox = recentMailboxNodeList.contains(mailboxNode)
            val isShowIndent = !isFilterMode && !isRecentMailbox
            val level = if (isShowIndent) mailboxNode.level else ROOT_LEVEL
            bindIndentByLevel(level)
            if (isShowIndent) bindSubTitleByPath(mailboxNode) else bindSubTitleWithoutIndent(
                mailboxNode
            )
            title.text = getDisplayTitle(mailboxNode)
            val isArchiveMailbox =
                customizedArchivedMailbox != null && mailboxNode.isAncestorOf(customizedArchivedMailbox!!)
            val isEnable = (!displayMailboxOptions.isToShowEdit || !isArchiveMailbox) &&
                !displayMailboxOptions.disabledIds.contains(mailboxNode.id) &&
                (!mailboxNode.isPredefined || displayMailboxOptions.predefinedMailboxRule.isEnabled(mailboxNode.id)) &&
                !(displayMailboxOptions.isToDisableReadOnly && mailboxNode.isReadOnly)
            itemView.isEnabled = isEnable
            layout.isEnabled = isEnable
            setAlphaAccordingEnable(isEnable)
        }

        /**
         * A mailbox owned by another account shows the shared-mailboxes title plus the owner's
         * account string. An own mailbox shows its parent path from the root level.
         */
        private fun bindSubTitleWithoutIndent(mailboxNode: MailboxNode) {
            val subTitle = if (!mailboxNode.isOwn) {
                val account = mailboxManager.computeAccountString(mailboxNode.owner)
                context.getString(R.string.section_title_share_mailboxes) + ": " + account
            } else mailboxNode.getParentDisplayPath(ROOT_LEVEL)
            bindSubTitle(subTitle)
        }

        private fun setAlphaAccordingEnable(isEnable: Boolean) {
            icon.setEnabledStateAndAlpha(isEnable)
            title.setEnabledStateAndAlpha(isEnable)
            subtitle.setEnabledStateAndAlpha(isEnable)
        }
    }

    /**
     * Provides the title string for each section's title row. getSection picks the value by
     * position.
     */
    private enum class SectionType(@StringRes val titleRes: Int) {
        RECENT_MAILBOX(R.string.recently_used),
        MAILBOX(R.string.section_title_mailboxes),
        SHARE_MAILBOX(R.string.section_title_share_mailboxes);
    }

    /**
     * The root row and the star entry, which has no real mailbox behind it, use fixed strings.
     * Every other node uses the manager's computed name.
     */
    private fun getDisplayTitle(mailboxNode: MailboxNode): String {
        return if (mailboxNode.isRoot) {
            context.getString(displayMailboxOptions.resIdForRoot)
        } else if (mailboxNode.id == MailboxInfo.STAR_ID) {
            context.getString(R.string.category_star)
        } else {
            mailboxManager.computeMailboxName(mailboxNode.id)
        }
    }

    /**
     * Subtracts the rows in front of the section. For example, in filter mode with 4 mailbox rows
     * and shared nodes, position 5 (after getPositionWithoutRoot) is past the mailbox range and
     * maps to shareMailboxNodeList[5 - 0 - 4 - 0] = [1]. It must not be called for title rows.
     */
    private fun getMailboxNode(position: Int): MailboxNode {
        val positionWithoutRoot = getPositionWithoutRoot(position)
        return when (getSection(position)) {
            SectionType.RECENT_MAILBOX -> recentMailboxNodeList[positionWithoutRoot - titleOffset]
            SectionType.MAILBOX ->
                mailboxNodeList[positionWithoutRoot - recentMailboxDisplaySize - titleOffset]
            else ->
                shareMailboxNodeList[positionWithoutRoot - (recentMailboxDisplaySize + mailboxDisplaySize) - titleOffset]
        }
    }

    /**
     * The ranges include title rows. A hidden recent section gives the empty range 0 until 0, so
     * the mailbox section starts at 0.
     */
    private fun getSection(position: Int): SectionType {
        val positionWithoutRoot = getPositionWithoutRoot(position)
        val recentListScope = 0 until recentMailboxDisplaySize
        val topListScope = recentMailboxDisplaySize until recentMailboxDisplaySize + mailboxDisplaySize

        return when (positionWithoutRoot) {
            in recentListScope -> SectionType.RECENT_MAILBOX
            in topListScope -> SectionType.MAILBOX
            else -> SectionType.SHARE_MAILBOX
        }
    }

    /**
     * With the root option on, positions 0 and 1 are always the all row and the spacer. Everything
     * after them is resolved by section.
     */
    override fun getItemViewType(position: Int): Int {
        return if (displayMailboxOptions.isToShowRoot()) {
            when (position) {
                0 -> ITEM_VIEW_TYPE__MAILBOX_ALL
                1 -> ITEM_VIEW_TYPE__EMPTY
                else -> getMailboxItemViewType(position)
            }
        } else getMailboxItemViewType(position)
    }

    /**
     * Without sections, every row is a plain mailbox. With sections, rows 0,
     * recentMailboxDisplaySize and shareMailboxPositionOffset are title rows; when recent is
     * hidden, the first two are the same row.
     */
    private fun getMailboxItemViewType(position: Int): Int {
        val positionWithoutRoot = getPositionWithoutRoot(position)
        return if (isShowSection) {
            val shareMailboxPositionOffset = recentMailboxDisplaySize + mailboxDisplaySize
            // Despite the name, this matches the title row of whichever section starts there.
            val isShareMailboxSectionTitle = positionWithoutRoot == 0 ||
                positionWithoutRoot == recentMailboxDisplaySize ||
                positionWithoutRoot == shareMailboxPositionOffset
            // Outside the item ranges of the recent and mailbox sections
            val isShareMailboxAccount = positionWithoutRoot !in TITLE_OFFSET until recentMailboxDisplaySize &&
                positionWithoutRoot !in (recentMailboxDisplaySize + TITLE_OFFSET) until shareMailboxPositionOffset
            when {
                isShareMailboxSectionTitle -> ITEM_VIEW_TYPE__SECTION_TITLE
                // A header row is only possible in the share section, where the node itself is
                // marked as a share account.
                isShareMailboxAccount && getMailboxNode(position).isShareAccount ->
                    ITEM_VIEW_TYPE__SHARE_ACCOUNT
                else -> ITEM_VIEW_TYPE__MAILBOX
            }
        } else {
            ITEM_VIEW_TYPE__MAILBOX
        }
    }

    /**
     * These view type codes link getItemViewType, onCreateViewHolder and doBindViewHolder, so they
     * must stay distinct.
     */
    companion object {
        const val ITEM_VIEW_TYPE__MAILBOX = 0
        const val ITEM_VIEW_TYPE__MAILBOX_ALL = 1
        const val ITEM_VIEW_TYPE__EMPTY = 2
        const val ITEM_VIEW_TYPE__SECTION_TITLE = 3
        const val ITEM_VIEW_TYPE__SHARE_ACCOUNT = 4

        /**
         * Treats the first node as the reference. Nodes for which it isAncestorOf is true come
         * first, then a new star node that does not belong to the tree, then the remaining nodes
         * in their original order. An empty input yields just the star node.
         */
        private fun getPredefinedMailboxesWithStar(predefinedMailboxNodeList: List<MailboxNode>): List<MailboxNode> {
            val mailboxNodeListWithStar = mutableListOf<MailboxNode>()
            if (predefinedMailboxNodeList.isNotEmpty()) {
                val projectMailbox = predefinedMailboxNodeList[0]
                val predefinedSubMailboxNodeList = predefinedMailboxNodeList
                    .filter { projectMailbox.isAncestorOf(it) }
                val predefinedMailboxesWithoutSubMailboxes = predefinedMailboxNodeList.toMutableList()
                // removeAll matches by equality, so every node moved ahead of the star is also
                // dropped from the trailing part.
                predefinedMailboxesWithoutSubMailboxes.removeAll(predefinedSubMailboxNodeList)
                mailboxNodeListWithStar.addAll(predefinedSubMailboxNodeList)
                mailboxNodeListWithStar.add(MailboxNode(MailboxInfo.STAR))
                mailboxNodeListWithStar.addAll(predefinedMailboxesWithoutSubMailboxes)
            } else {
                mailboxNodeListWithStar.add(MailboxNode(MailboxInfo.STAR))
            }
            return mailboxNodeListWithStar
        }
    }

}
