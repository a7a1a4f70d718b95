/*
 * Holds the persisted slide-menu state in one SlideMenuConfig: the current selection (mailbox,
 * label, star or priority mailbox) and which groups, mailboxes and labels are expanded. The config
 * is loaded from a JSON file at construction and written back after each selection or expansion
 * change. Selection changes go through selectDataSource or selectPriorityMailbox. Both skip an
 * unchanged selection; otherwise they update the config, fall back to the inbox if nothing is
 * selected, emit on observableOnSelectionChanged and save. The check and remove methods reconcile
 * stored ids against the mailbox and label managers.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.os.Handler
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.adapters.viewItem.SlideMenuGroupType
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.data.SlideMenuConfig
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.util.PriorityMailboxManager
import com.zalvono.sylib.util.ObjectFileUtilities
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class SlideMenuConfigManager(@param:ApplicationContext private val mContext: Context) {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * selection notifications are delivered on that thread. Construction must happen on a thread
     * with a Looper.
     */
    private val mHandler = Handler()
    /**
     * A PublishSubject gives subscribers only the emissions made after they subscribe; every
     * emission here is true, so it signals a change, not a value.
     */
    private val mSubjectOnSelectionChange: Subject<Boolean> = PublishSubject.create<Boolean>()
    private val mSlideMenuConfig: SlideMenuConfig
    /**
     * Assigned once from the loaded config in init and never reassigned by this class.
     */
    val expandedMailboxIds: Set<Int>
    val expandedLabelIds: Set<Int>
    val observableOnSelectionChanged: Observable<Boolean>
        get() = mSubjectOnSelectionChange

    init {

        // When load yields null, a new default SlideMenuConfig is used, and it is not written to
        // file until the first change.
        mSlideMenuConfig = load() ?: SlideMenuConfig()
        this.expandedMailboxIds = mSlideMenuConfig.expandedMailboxIds
        this.expandedLabelIds = mSlideMenuConfig.expandedLabelIds
    }

    /**
     * Only the selection kind that is active is checked against its manager; a missing kept item
     * resets to the inbox mailbox, while a star or empty selection is left alone.
     */
    fun checkToDefaultIfCurrentNotExist(mailboxManager: MailboxManager, labelManager: LabelManager, priorityMailboxManager: PriorityMailboxManager) {

        val needToSetAsDefault: Boolean
        if (mSlideMenuConfig.isAsSelectPriorityMailbox) {
            needToSetAsDefault = !priorityMailboxManager.containsPriorityMailbox(mSlideMenuConfig.keptPriorityMailbox)
        } else if (mSlideMenuConfig.isAsSelectMailbox) {
            needToSetAsDefault = mailboxManager.queryMailbox(mSlideMenuConfig.keptMailboxId) == null
        } else if (mSlideMenuConfig.isAsSelectLabel) {
            needToSetAsDefault = labelManager.queryLabel(mSlideMenuConfig.keptLabelId) == null
        } else {
            needToSetAsDefault = false
        }

        if (needToSetAsDefault) {
            selectDefault()
        }
    }

    val isAsSelectStar: Boolean
        get() = mSlideMenuConfig.isAsSelectStar

    /**
     * Compares only the kept mailbox id, whichever kind of item is currently selected.
     */
    fun isAsSelectMailbox(mailboxId: Int): Boolean {
        return mSlideMenuConfig.keptMailboxId == mailboxId
    }

    fun isAsSelectLabel(labelId: Int): Boolean {
        return mSlideMenuConfig.keptLabelId == labelId
    }

    fun isAsSelectPriorityMailbox(priorityMailbox: PriorityMailbox): Boolean {
        return mSlideMenuConfig.keptPriorityMailbox == priorityMailbox
    }

    private fun notifySelectChangedOnUIThread() {
        mHandler.post { mSubjectOnSelectionChange.onNext(true) }
    }

    /**
     * Sets the inbox without notifying or saving; storeSelectionWithCheckAndNotify does both right
     * after.
     */
    private fun setAsSelectDefaultIfNecessary() {
        if (mSlideMenuConfig.isSelectionNothing) {
            setAsSelectDataSource(DataSourceInfo.generateInbox())
        }
    }

    private fun setAsSelectDataSource(dataSourceInfo: DataSourceInfo) {
        mSlideMenuConfig.setAsSelectDataSource(dataSourceInfo)
    }

    fun selectDefaultIfNecessary() {
        if (mSlideMenuConfig.isSelectionNothing) {
            selectDefault()
        }
    }

    private fun selectDefault() {
        selectMailbox(MailboxInfo.INBOX_ID)
    }

    fun selectMailbox(mailboxId: Int) {
        // An id of 0 is ignored: nothing changes, is saved or is emitted.
        if (mailboxId == 0) {
            return
        }
        selectDataSource(DataSourceInfo.generateByMailbox(mailboxId))
    }

    fun selectLabel(labelId: Int) {
        if (labelId == 0) {
            return
        }
        selectDataSource(DataSourceInfo.generateByLabel(labelId))
    }

    fun selectStar() {
        selectDataSource(DataSourceInfo.generateByStar())
    }

    fun selectDataSource(dataSourceInfo: DataSourceInfo) {
        // Reselecting the current item returns early, so no duplicate emission or file write
        // happens.
        if (mSlideMenuConfig.isSelectedItem(dataSourceInfo)) {
            return
        }

        setAsSelectDataSource(dataSourceInfo)
        storeSelectionWithCheckAndNotify()
    }

    fun selectPriorityMailbox(priorityMailbox: PriorityMailbox) {
        if (mSlideMenuConfig.isSelectedItem(priorityMailbox)) {
            return
        }

        mSlideMenuConfig.setAsSelectPriorityMailbox(priorityMailbox)
        storeSelectionWithCheckAndNotify()
    }

    /**
     * The fallback runs first so the notification and the saved file both see a non-empty
     * selection. Notify only posts, so subscribers run later on the handler thread.
     */
    private fun storeSelectionWithCheckAndNotify() {
        setAsSelectDefaultIfNecessary()
        notifySelectChangedOnUIThread()
        save()
    }

    /**
     * Rebuilt from the config on every read, so it always matches the latest selection.
     */
    val selectDataSource: DataSourceInfo
        get() = DataSourceInfo.generateBySlideMenuConfig(mSlideMenuConfig)

    fun setGroupExpanded(type: SlideMenuGroupType, isExpanded: Boolean) {
        mSlideMenuConfig.setGroupExpanded(type, isExpanded)
        save()
    }

    fun isGroupExpanded(type: SlideMenuGroupType): Boolean {
        return mSlideMenuConfig.isGroupExpanded(type)
    }

    fun setMailboxExpanded(mailboxId: Int, isExpanded: Boolean) {
        mSlideMenuConfig.setMailboxExpanded(mailboxId, isExpanded)
        save()
    }

    fun setLabelExpanded(labelId: Int, isExpanded: Boolean) {
        mSlideMenuConfig.setLabelExpanded(labelId, isExpanded)
        save()
    }

    fun isMailboxExpanded(mailboxId: Int): Boolean {
        return mSlideMenuConfig.isMailboxExpanded(mailboxId)
    }

    fun isLabelExpanded(labelId: Int): Boolean {
        return mSlideMenuConfig.isLabelExpanded(labelId)
    }

    fun removeExpandedMailboxIfNotExist(mailboxManager: MailboxManager) {
        // The allowed ids are the predefined top mailboxes, the remaining top mailboxes, the
        // visible share nodes and the real archive id. Expanded mailbox ids outside this list are
        // dropped. The result reaches the file only on a later save.
        val avaiableTopMailboxIds = MailboxManager.PREDEFINE_TOP_MAILBOX_ID_LIST +
                mailboxManager.getRestTop().map { it.id } +
                mailboxManager.getVisibleShareNodes().map { it.id } +
                mailboxManager.getRealMailboxId(MailboxInfo.ARCHIVE_ID)

        mSlideMenuConfig.removeExpandedMailboxIfNotExist(avaiableTopMailboxIds)
    }

    fun removeExpandedLabelIfNotExist(labelManager: LabelManager) {
        // Only ids from the current label node list survive; like the mailbox version, this does
        // not save by itself.
        val avaiableLabels = labelManager.queryLabelNodeList()
                .map { it.id }
        mSlideMenuConfig.removeExpandedLabelIfNotExist(avaiableLabels)
    }

    private fun save() {
        // Writes the whole config to the file path from Common.getSlideMenuConfig, synchronously
        // on the calling thread.
        ObjectFileUtilities.saveObjectToJsonFile(Common.getSlideMenuConfig(mContext), mSlideMenuConfig, SlideMenuConfig::class.java)
    }

    private fun load(): SlideMenuConfig? {
        val slideMenuConfig = Common.getSlideMenuConfig(mContext)
        return ObjectFileUtilities.loadObjectByJsonFile(ObjectFileUtilities.baseGsonFireBuilder, slideMenuConfig, SlideMenuConfig::class.java)
    }
}
