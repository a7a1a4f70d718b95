/*
 * Models each row of a slide-out navigation menu as one case of a sealed hierarchy: fixed rows
 * (Divider, AccountSetting), predefined action mailboxes, and tree-based label and mailbox rows.
 * Action, Label and Mailbox rows delegate selection and expand/collapse calls to a
 * SelectionHandler and an ExpandableHandler. Those handlers read and write state kept in a
 * SlideMenuConfigManager, so the rows hold no selection or expansion state of their own.
 * Action.loadActionList walks a fixed mailbox order and asks MailboxManager for each top mailbox
 * and its visible subtree. It turns the top node into an Action row and the rest into Mailbox
 * rows, while the priority factories build suffixed, non-expandable rows.
 */
package com.zalvono.dsmail.adapters.viewItem

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import kotlin.math.min

/**
 * Being sealed, every row kind is one of the nested types below, so a when over SlideMenuItem can
 * cover all cases without an else branch.
 */
sealed class SlideMenuItem {

    object Divider : SlideMenuItem()

    /**
     * Both visible properties are getters that re-read StatusManager's current work environment on
     * every access, so they follow the environment at read time; a null address or account is
     * shown as an empty string.
     */
    object AccountSetting : SlideMenuItem() {

        private val workEnvironment: WorkEnvironment
            get() = StatusManager.getMailWorkEnvironmentInstance()

        val address: String
            get() = workEnvironment.address ?: ""

        val account: String
            get() = workEnvironment.account ?: ""
    }


    /**
     * The constructor is private, so Action rows come only from the companion loaders. isSelected,
     * onSelect, isExpanded and the other handler calls are forwarded to the handlers passed in.
     */
    class Action private constructor(mailboxInfo: MailboxInfo,
                                     selectionHandler: SelectionHandler.Action,
                                     expandableHandler: ExpandableHandler,
                                     val mailboxUnreadCount: Int) : SlideMenuItem(), SelectionHandler by selectionHandler, ExpandableHandler by expandableHandler {

        /**
         * These three values are copied once from mailboxInfo when the row is built.
         */
        val titleRes: Int = mailboxInfo.predefinedTitleId
        val iconRes: Int = mailboxInfo.menuIconId
        val mailboxId: Int = mailboxInfo.getId()

        // Only the mailbox with id -7 can show the expired-schedule alert
        fun needShowAlertIcon(): Boolean = when (mailboxId) {
            MailboxInfo.SCHEDULE_ID -> PreferenceUtilities.getIsWithExpiredSchedule(StatusManager.getMailWorkEnvironmentInstance())
            else -> false
        }

        companion object {
            /**
             * The order of this list is the order in which the action groups appear in the menu.
             */
            private val ACTION_MAILBOX_INFO_LIST: List<MailboxInfo> = listOf(
                MailboxInfo.INBOX, MailboxInfo.STAR, MailboxInfo.DRAFTS, MailboxInfo.SCHEDULE, MailboxInfo.SENT, MailboxInfo.JUNK, MailboxInfo.TRASH, MailboxInfo.ARCHIVED
            )

            /**
             * STAR becomes a single Action with an Empty expand handler and an unread count of 0,
             * without consulting MailboxManager. Every other entry contributes its Action row
             * followed or preceded by its subtree rows, or nothing at all when its top mailbox is
             * missing.
             */
            fun loadActionList(mailboxManager: MailboxManager, slideMenuConfigManager: SlideMenuConfigManager): List<SlideMenuItem> = mutableListOf<SlideMenuItem>().apply {
                ACTION_MAILBOX_INFO_LIST.forEach {
                    addAll(when (it) {
                        MailboxInfo.STAR -> listOf(
                            Action(it, SelectionHandler.Action(slideMenuConfigManager, it), ExpandableHandler.Empty, 0)
                        )
                        else -> loadActionAndMailboxMenuItemList(mailboxManager, slideMenuConfigManager, it)
                    })
                }
            }

            private fun loadActionAndMailboxMenuItemList(mailboxManager: MailboxManager,
                                                         slideMenuConfigManager: SlideMenuConfigManager,
                                                         mailboxInfo: MailboxInfo): List<SlideMenuItem> {
                val mailboxId = mailboxInfo.getId()
                // When no predefined top mailbox exists for this id, the whole group is dropped,
                // including its Action row.
                val topMailbox = mailboxManager.getPredefinedTopMailbox(mailboxId) ?: return emptyList()

                // Rows are emitted in the order of this node list, so the Action row lands
                // wherever the top node sits in it.
                val mailboxList = mailboxManager.querySlideMenuNodeListUnder(topMailbox, slideMenuConfigManager)

                return mutableListOf<SlideMenuItem>().apply {
                    mailboxList.forEach {
                        // Only the node whose id equals the predefined id becomes the Action row.
                        // It gets a Mailbox expand handler so the group can collapse its children,
                        // and it takes its unread count from topMailbox rather than from the node.
                        val item = if (it.id == mailboxId) {
                            Action(mailboxInfo,
                                SelectionHandler.Action(slideMenuConfigManager, mailboxInfo),
                                ExpandableHandler.Mailbox(slideMenuConfigManager, it),
                                topMailbox.getUnreadCount())
                        } else {
                            Mailbox.createFromNode(mailboxManager, slideMenuConfigManager, it)
                        }
                        add(item)
                    }
                }
            }
        }
    }

    /**
     * All exposed values are getters on node, so they reflect the node's current state each time
     * they are read.
     */
    abstract class TreeNodeItem<T : TreeNode<*>> : SlideMenuItem() {

        protected abstract val node: T

        val id: Int
            get() = node.id

        /**
         * Indentation is clamped to 3: a node at level 5 reports level 3.
         */
        val level: Int
            get() = min(node.level, 3)

        val unreadCount: Int
            get() = node.unreadCount

        /**
         * Uses the unclamped level, so it is true exactly when level was clamped; a level 5 node
         * gives true, a level 3 node gives false.
         */
        val exceedMaxIndentLevel: Boolean
            get() = node.level > 3

        val parentDisplayPath: String
            get() = node.getParentDisplayPath(3)

    }

    /**
     * labelName defaults to the node's shortName, evaluated at construction; the priority factory
     * passes a suffixed name instead.
     */
    class Label(labelNode: LabelNode,
                selectionHandler: SelectionHandler,
                expandableHandler: ExpandableHandler,
                val labelName: String = labelNode.shortName) : TreeNodeItem<LabelNode>(), SelectionHandler by selectionHandler, ExpandableHandler by expandableHandler {

        override val node: LabelNode = labelNode

        val bgColor: Int
            get() = node.bgColor

        companion object {
            fun createFromNode(slideMenuConfigManager: SlideMenuConfigManager, node: LabelNode): Label =
                Label(node, SelectionHandler.Label(slideMenuConfigManager, node), ExpandableHandler.Label(slideMenuConfigManager, node))

            /**
             * Returns null when labelManager has no label for the priority mailbox's typeId. The
             * label is wrapped in a fresh level 0 node, selected through the priority mailbox, and
             * never expandable.
             */
            fun createFromPriorityMailbox(context: Context, labelManager: LabelManager, slideMenuConfigManager: SlideMenuConfigManager, priorityMailbox: PriorityMailbox): Label? {
                val label = labelManager.queryLabel(priorityMailbox.typeId) ?: return null
                val selectionHandler = SelectionHandler.PrioritySelection(slideMenuConfigManager, priorityMailbox)
                val node = LabelNode(label, 0)
                // The display name is the short name directly followed by the priority mailbox's
                // postfix for this context.
                val name = "${node.shortName}${priorityMailbox.getNamePostFix(context)}"
                return Label(node, selectionHandler, ExpandableHandler.Empty, name)
            }
        }

    }

    /**
     * Icon, name and account text are fixed at construction by the companion factories, while id,
     * level and unread count still follow the node.
     */
    class Mailbox(mailboxNode: MailboxNode,
                  selectionHandler: SelectionHandler,
                  expandableHandler: ExpandableHandler,
                  val iconResId: Int,
                  val mailboxName: String,
                  val accountString: String)
        : TreeNodeItem<MailboxNode>(), SelectionHandler by selectionHandler, ExpandableHandler by expandableHandler {

        override val node: MailboxNode = mailboxNode

        val isShareAccount: Boolean
            get() = node.isShareAccount

        companion object {
            /**
             * Both handlers are built from the same node, so selection and expansion are keyed by
             * the same mailbox id.
             */
            fun createFromNode(mailboxManager: MailboxManager, slideMenuConfigManager: SlideMenuConfigManager, node: MailboxNode): Mailbox {
                val selectionHandler = SelectionHandler.Mailbox(slideMenuConfigManager, node)
                val expandableHandler = ExpandableHandler.Mailbox(slideMenuConfigManager, node)
                val iconResId = getMailboxIconRes(mailboxManager, node)
                val name = getMailboxName(mailboxManager, node)
                val accountString = getMailboxAccountString(mailboxManager, node)
                return Mailbox(node, selectionHandler, expandableHandler, iconResId, name, accountString)
            }

            /**
             * Returns null when no mailbox matches typeId; the row sits at level 0, cannot expand,
             * and has an empty account string.
             */
            fun createFromPriorityMailbox(context: Context, mailboxManager: MailboxManager, slideMenuConfigManager: SlideMenuConfigManager, priorityMailbox: PriorityMailbox): Mailbox? {
                val mailbox = mailboxManager.queryMailbox(priorityMailbox.typeId) ?: return null
                val selectionHandler = SelectionHandler.PrioritySelection(slideMenuConfigManager, priorityMailbox)
                val node = MailboxNode(mailbox, 0)
                val iconRes = getMailboxIconRes(mailboxManager, node)
                val name = "${getMailboxName(mailboxManager, node)}${priorityMailbox.getNamePostFix(context)}"
                return Mailbox(node, selectionHandler, ExpandableHandler.Empty, iconRes, name, "")
            }

            /**
             * Branch order matters: a share-account node shows the share icon even if it is also
             * mapped to archive.
             */
            private fun getMailboxIconRes(mailboxManager: MailboxManager, node: MailboxNode): Int = when {
                node.isShareAccount -> R.drawable.ic_share_mailbox
                mailboxManager.isMapToArchive(node.id) -> R.drawable.ic_archive
                else -> node.menuIconId
            }

            private fun getMailboxName(mailboxManager: MailboxManager, node: MailboxNode): String = mailboxManager.computeMailboxName(node.id)

            private fun getMailboxAccountString(mailboxManager: MailboxManager, node: MailboxNode): String = mailboxManager.computeAccountString(node.owner)
        }

    }

    /**
     * isSelectable defaults to true; among the handlers here only Mailbox overrides it.
     */
    interface SelectionHandler {

        fun isSelected(): Boolean

        fun isSelectable(): Boolean {
            return true
        }

        fun onSelect()

        /**
         * isStar is fixed at construction and routes calls to the star-specific config methods
         * instead of the per-mailbox ones.
         */
        class Action(private val slideMenuConfigManager: SlideMenuConfigManager, mailboxInfo: MailboxInfo) : SelectionHandler {
            private val mailboxId: Int = mailboxInfo.getId()
            // The star mailbox has id -30
            private val isStar: Boolean = mailboxId == MailboxInfo.STAR_ID

            // Selection is read from slideMenuConfigManager on every call, so all rows reflect the
            // latest selection.
            override fun isSelected(): Boolean = when (isStar) {
                true -> slideMenuConfigManager.isAsSelectStar
                false -> slideMenuConfigManager.isAsSelectMailbox(mailboxId)
            }

            override fun onSelect() {
                when {
                    isStar -> slideMenuConfigManager.selectStar()
                    else -> slideMenuConfigManager.selectMailbox(mailboxId)
                }
            }
        }

        class Label(private val slideMenuConfigManager: SlideMenuConfigManager, node: LabelNode) : SelectionHandler {
            private val id: Int = node.id

            override fun isSelected(): Boolean = slideMenuConfigManager.isAsSelectLabel(id)

            override fun onSelect() {
                slideMenuConfigManager.selectLabel(id)
            }
        }

        /**
         * Share-account nodes are never selectable, never report selected, and ignore onSelect.
         */
        class Mailbox(private val slideMenuConfigManager: SlideMenuConfigManager, node: MailboxNode) : SelectionHandler {
            private val id: Int = node.id
            private val isShareAccount: Boolean = node.isShareAccount

            override fun isSelectable(): Boolean = !isShareAccount

            override fun isSelected(): Boolean = isSelectable() && slideMenuConfigManager.isAsSelectMailbox(id)

            override fun onSelect() {
                when (isSelectable()) {
                    true -> slideMenuConfigManager.selectMailbox(id)
                    false -> {}
                }
            }
        }

        /**
         * The whole PriorityMailbox is handed to the config manager, which decides selection from
         * it rather than from an id.
         */
        class PrioritySelection(private val slideMenuConfigManager: SlideMenuConfigManager,
                                private val priorityMailbox: PriorityMailbox) : SelectionHandler {

            override fun isSelected(): Boolean = slideMenuConfigManager.isAsSelectPriorityMailbox(priorityMailbox)

            override fun onSelect() {
                slideMenuConfigManager.selectPriorityMailbox(priorityMailbox)
            }
        }

    }

    interface ExpandableHandler {

        fun isExpandable(): Boolean

        fun isExpanded(): Boolean

        fun toggleExpand()

        /**
         * Used for the star action and for priority rows, which never show an expand control.
         */
        object Empty : ExpandableHandler {
            override fun isExpandable(): Boolean = false

            override fun isExpanded(): Boolean = false

            override fun toggleExpand() {}
        }

        /**
         * Expandability is fixed at construction, but the expanded state lives in
         * slideMenuConfigManager keyed by mailbox id, so rows sharing an id share that state.
         */
        class Mailbox(private val slideMenuConfigManager: SlideMenuConfigManager, mailboxNode: MailboxNode) : ExpandableHandler {
            private val mailboxId: Int = mailboxNode.id
            /**
             * A node can expand only if it has children and its parent is the root or a share
             * account. For example, a child of a top mailbox that has children of its own still
             * cannot expand, because its parent is neither.
             */
            private val isExpandable: Boolean = (mailboxNode.getParentNode<TreeNode<*>>().isRoot || (mailboxNode.getParentNode<TreeNode<*>>().nodeInfo as MailboxInfo).isShareAccount)
                    && TreeNode.getChildren(mailboxNode).isNotEmpty()

            override fun isExpandable(): Boolean = isExpandable

            override fun isExpanded(): Boolean = slideMenuConfigManager.isMailboxExpanded(mailboxId)

            /**
             * Flips the stored state; when the node is not expandable, the call does nothing.
             */
            override fun toggleExpand() {
                when (isExpandable()) {
                    true -> slideMenuConfigManager.setMailboxExpanded(mailboxId, !isExpanded())
                    false -> {}
                }
            }
        }

        class Label(private val slideMenuConfigManager: SlideMenuConfigManager, labelNode: LabelNode) : ExpandableHandler {
            private val labelId: Int = labelNode.id
            /**
             * Only labels directly under the root that have children can expand; deeper labels
             * never expand.
             */
            private val isExpandable: Boolean = labelNode.getParentNode<TreeNode<*>>().isRoot && TreeNode.getChildren(labelNode).isNotEmpty()

            override fun isExpandable(): Boolean = isExpandable

            override fun isExpanded(): Boolean = slideMenuConfigManager.isLabelExpanded(labelId)

            /**
             * Flips the stored label state; when the label is not expandable, the call does
             * nothing.
             */
            override fun toggleExpand() {
                when (isExpandable()) {
                    true -> slideMenuConfigManager.setLabelExpanded(labelId, !isExpanded())
                    false -> {}
                }
            }

        }

    }
}
