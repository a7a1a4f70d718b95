/*
 * Builds and holds the slide menu's item list for each section, plus the list of sections to show.
 * updateActionAndAllMailboxGroupItemList rebuilds the action, mailbox and shared mailbox lists and
 * then the section list. updateLabelGroupItemList rebuilds the label list on its own. Each public
 * list is a read-only view of a backing list, so its contents change in place on every update.
 * Items come from manager queries filtered through slideMenuConfigManager, which must be injected
 * before any update runs.
 */
package com.zalvono.dsmail.adapters.viewItem

import android.content.Context
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.PriorityMailboxManager
import io.reactivex.Observable
import javax.inject.Inject

class SlideMenuItemProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mailboxManager: MailboxManager,
    private val labelManager: LabelManager,
    private val priorityMailboxManager: PriorityMailboxManager
) {

    /**
     * Field-injected after construction; any update before injection throws because the property
     * is lateinit.
     */
    @Inject lateinit var slideMenuConfigManager: SlideMenuConfigManager

    /**
     * Lazy, so the config manager is only read on first access, after field injection has
     * happened.
     */
    val observableOnSelectionChanged: Observable<Boolean> by lazy { slideMenuConfigManager.observableOnSelectionChanged }

    private val mutableActionGroupItemList = ArrayList<SlideMenuItem>()
    private val mutableMailboxGroupItemList = ArrayList<SlideMenuItem.Mailbox>()
    private val mutableShareMailboxGroupItemList = ArrayList<SlideMenuItem.Mailbox>()
    private val mutableLabelGroupItemList = ArrayList<SlideMenuItem.Label>()

    private val mutableGroupList: MutableList<SlideMenuGroupType> = ArrayList()

    /**
     * These are the same list objects as the mutable backing lists, so a held reference sees each
     * rebuild.
     */
    val actionGroupItemList: List<SlideMenuItem> = mutableActionGroupItemList
    val mailboxGroupItemList: List<SlideMenuItem.Mailbox> = mutableMailboxGroupItemList
    val shareMailboxGroupItemList: List<SlideMenuItem.Mailbox> = mutableShareMailboxGroupItemList
    val labelGroupItemList: List<SlideMenuItem.Label> = mutableLabelGroupItemList
    val groupList: List<SlideMenuGroupType> = mutableGroupList

    /**
     * Not tied to updateGroupList: LABEL stays in the section list even when this list is empty.
     */
    fun updateLabelGroupItemList() {
        mutableLabelGroupItemList.clear()
        val labelItemList = labelManager.querySlideMenuNodeList(slideMenuConfigManager)
            .map { clsLabelNode: LabelNode -> SlideMenuItem.Label.createFromNode(slideMenuConfigManager, clsLabelNode) }
        mutableLabelGroupItemList.addAll(labelItemList)
    }

    /**
     * The section list is rebuilt last because it checks whether the freshly built share list is
     * empty.
     */
    fun updateActionAndAllMailboxGroupItemList() {
        updateAccountSettingAndActionList()
        updateMailboxGroupItemList()
        updateShareMailboxGroupItemList()
        updateGroupList()
    }

    /**
     * The account setting entry always comes first. Priority entries and a divider follow only
     * when the preference is on, then the actions. For example, two priority mailboxes give
     * AccountSetting, both mailboxes, Divider, then the actions.
     */
    private fun updateAccountSettingAndActionList() {
        mutableActionGroupItemList.clear()
        mutableActionGroupItemList.add(SlideMenuItem.AccountSetting)

        if (isShowPriorityMailbox()) {
            // The divider is added even when no priority entry could be built.
            mutableActionGroupItemList.addAll(loadPriorityMailboxList() + SlideMenuItem.Divider)
        }

        mutableActionGroupItemList.addAll(SlideMenuItem.Action.loadActionList(mailboxManager, slideMenuConfigManager))
    }

    /**
     * Reads the preference for the current mail work environment each time, so a toggle shows up
     * on the next rebuild.
     */
    private fun isShowPriorityMailbox(): Boolean =
        PreferenceUtilities.getEnablePriorityMailbox(StatusManager.getMailWorkEnvironmentInstance())

    /**
     * Keeps the order of priorityMailboxList. Entries whose factory returns null and entries of
     * other categories are dropped.
     */
    private fun loadPriorityMailboxList(): List<SlideMenuItem> =
        ArrayList<SlideMenuItem>().apply {
            priorityMailboxManager.priorityMailboxList.forEach { mailbox: PriorityMailbox ->
                when (mailbox.category) {
                    PriorityMailbox.Category.Mailbox ->
                        SlideMenuItem.Mailbox.createFromPriorityMailbox(context, mailboxManager, slideMenuConfigManager, mailbox)?.let {
                            add(it)
                        }

                    PriorityMailbox.Category.Label ->
                        SlideMenuItem.Label.createFromPriorityMailbox(context, labelManager, slideMenuConfigManager, mailbox)?.let {
                            add(it)
                        }

                    else -> {}
                }
            }
        }

    /**
     * For each top node, appends the visible nodes under it as one flat list, in query order.
     */
    private fun updateMailboxGroupItemList() {
        mutableMailboxGroupItemList.clear()
        mailboxManager.getRestTop()
            .flatMap { mailboxNode: MailboxNode -> mailboxManager.querySlideMenuNodeListUnder(mailboxNode, slideMenuConfigManager) }
            .map { mailboxNode: MailboxNode -> SlideMenuItem.Mailbox.createFromNode(mailboxManager, slideMenuConfigManager, mailboxNode) }
            .let { mutableMailboxGroupItemList.addAll(it) }
    }

    /**
     * The new list is built before the old one is cleared, so a failing query leaves the previous
     * items in place.
     */
    private fun updateShareMailboxGroupItemList() {
        val shareMailboxList = mailboxManager.getVisibleShareNodes(slideMenuConfigManager.expandedMailboxIds)
            .map { SlideMenuItem.Mailbox.createFromNode(mailboxManager, slideMenuConfigManager, it) }
        mutableShareMailboxGroupItemList.clear()
        mutableShareMailboxGroupItemList.addAll(shareMailboxList)
    }

    /**
     * Locks the section list while it is rebuilt. With no shared mailboxes the result is ACTION,
     * MAILBOX, LABEL.
     */
    private fun updateGroupList() {
        synchronized(mutableGroupList) {
            mutableGroupList.clear()
            mutableGroupList.addAll(SlideMenuGroupType.values())
            if (mutableShareMailboxGroupItemList.isEmpty()) {
                mutableGroupList.remove(SlideMenuGroupType.SHARE)
            }
        }
    }
}
