/*
 * Describes where a thread list draws its threads from: a type tag, a mailbox id, a label id, a
 * search condition and an optional filter thread id. Instances are built only through the
 * companion factories and can be written to and read back from an Android Bundle. Derived
 * properties combine the type with the focused mailbox to decide which thread actions are offered
 * and how previews are shown. The focused mailbox is the search condition's mailbox for searches
 * and mailboxId otherwise. Some checks read MailPlusServerInfoManager, or a MailboxManager passed
 * in, at call time.
 */
package com.zalvono.dsmail.model.data.datasource

import android.os.Bundle
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.SlideMenuConfig
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.MailboxManager

/**
 * With all defaults the constructor yields a None source with both ids 0 and a new
 * SearchCondition; 0 means no mailbox or label everywhere below.
 */
class DataSourceInfo private constructor(
        private val mDataSourceType: DataSourceType = DataSourceType.None,
        val mailboxId: Int = 0,
        val labelId: Int = 0,
        val searchCondition: SearchCondition = SearchCondition(),
        val filterThreadDbId: Int? = null
    ) {

    enum class DataSourceType {
        None, All, Mailbox, Label, Star, Search, ContactProfile, PriorityMailbox
    }

    /**
     * A search limited to a mailbox therefore counts as that mailbox for the isForDraft,
     * isForTrash and similar checks; 0 means no focus.
     */
    val focusOnMailbox: Int
        get() = if (isForSearch) searchCondition.mailboxId else mailboxId

    val isWithFocusOnMailbox: Boolean
        get() = focusOnMailbox != 0

    val isCurrentWithStar: Boolean
        get() = if (isForSearch) searchCondition.isWithStarred else isForStar


    fun toBundle(): Bundle {
        val args = Bundle()
        args.putSerializable(BUNDLE_KEY__DATA_SOURCE_TYPE, mDataSourceType)
        args.putInt(BUNDLE_KEY__MAILBOX_ID, mailboxId)
        args.putInt(BUNDLE_KEY__LABEL_ID, labelId)
        args.putBundle(BUNDLE_KEY__SEARCH_CONDITION, searchCondition.toBundle())
        // The filter id is written only when set; fromBundle reads a missing key as -1 and turns
        // that back into null.
        filterThreadDbId?.let { args.putInt(BUNDLE_KEY__FILTER_THREAD_DB_ID, it) }
        return args
    }

    override fun toString(): String {
        return "Type: $mDataSourceType, mailboxId: $mailboxId, labelId: $labelId, search: $searchCondition, filterThreadDbId: $filterThreadDbId"
    }

    /**
     * mailboxId and labelId are not compared here, but the mailbox, label and star factories also
     * write them into searchCondition, which is compared.
     */
    override fun equals(other: Any?): Boolean {
        return other is DataSourceInfo
                && mDataSourceType === other.mDataSourceType
                && searchCondition == other.searchCondition
                && filterThreadDbId == other.filterThreadDbId
    }

    override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal objects hash alike; a null filter id
        // contributes 0.
        return mDataSourceType.hashCode() xor searchCondition.hashCode() xor (filterThreadDbId?.hashCode() ?: 0)
    }

    val isForNone: Boolean
        get() = DataSourceType.None === mDataSourceType

    val isForAll: Boolean
        get() = DataSourceType.All === mDataSourceType

    val isForMailbox: Boolean
        get() = DataSourceType.Mailbox === mDataSourceType

    val isForLabel: Boolean
        get() = DataSourceType.Label === mDataSourceType

    val isForStar: Boolean
        get() = DataSourceType.Star === mDataSourceType

    val isForSearch: Boolean
        get() = DataSourceType.Search === mDataSourceType

    val isForContactProfile: Boolean
        get() = DataSourceType.ContactProfile === mDataSourceType

    val isForSearchResult: Boolean
        get() = isForSearch || isForContactProfile

    val isForPriorityMailbox: Boolean
        // Priority Mailbox
        get() = DataSourceType.PriorityMailbox === mDataSourceType

    val isForLabelOrLabelFilter: Boolean
        get() = isForLabel || filterType === DataSourceType.Label

    val isForMailboxOrMailboxFilter: Boolean
        get() = isForMailbox || filterType === DataSourceType.Mailbox

    /**
     * Only priority mailboxes have a filter type, taken from whichever id the priority factory
     * set. For example, mailboxId 5 with labelId 0 gives Mailbox, and both 0 gives None.
     */
    private val filterType: DataSourceType
        get() = if (isForPriorityMailbox) {
            if (mailboxId != 0) {
                DataSourceType.Mailbox
            }
            else if (labelId != 0) {
                DataSourceType.Label
            }
            else {
                DataSourceType.None
            }
        }
        else {
            DataSourceType.None
        }

    fun isFocusOnMailbox(mailboxId: Int): Boolean {
        return focusOnMailbox == mailboxId
    }

    val isForDraft: Boolean
        get() = isFocusOnMailbox(MailboxInfo.DRAFTS_ID)

    val isForSent: Boolean
        get() = isFocusOnMailbox(MailboxInfo.SENT_ID)

    val isForTrash: Boolean
        get() = isFocusOnMailbox(MailboxInfo.TRASH_ID)

    val isForJunk: Boolean
        get() = isFocusOnMailbox(MailboxInfo.JUNK_ID)

    val isForScheduleSend: Boolean
        get() = isFocusOnMailbox(MailboxInfo.SCHEDULE_ID)

    val isForTrashOrJunk: Boolean
        get() = isForTrash || isForJunk

    /**
     * Sent counts as unmovable only while the server reports no support for moving mail out of
     * Sent; this is read on each access.
     */
    private val isForSentCannotMove: Boolean
        get() = isForSent && !MailPlusServerInfoManager.isSupportMoveSent

    val isWithActionRemoveCurrentLabel: Boolean
        get() = isForLabelOrLabelFilter

    val isWithActionMoveToMailbox: Boolean
        get() = !isForStar && !isForDraft && !isForSentCannotMove && !isForScheduleSend

    val isWithActionSpam: Boolean
        /**
         * For action Tag as Spam.
         */
        get() = !isForJunk && !isForDraft && !isForScheduleSend

    val isWithActionNotSpam: Boolean
        /**
         * For action Tag as Not-spam.
         */
        get() = isForJunk

    val isWithActionDelete: Boolean
        get() = !isForScheduleSend

    /**
     * Cases are tried in the order trash, junk, sent, scheduled. Any other focus, including 0,
     * gets a Normal DisplayInfo carrying that mailbox id.
     */
    val displayInfoForThreadPreview: DisplayInfo
        get() {
            return when {
                isForTrash -> DisplayInfo.Deleted
                isForJunk -> DisplayInfo.Junk
                isForSent -> DisplayInfo.Sent
                isForScheduleSend -> DisplayInfo.ScheduleSend
                else -> DisplayInfo(focusOnMailbox)
            }
        }

    val displayModeForThreadPreview: DisplayMode
        get() = displayInfoForThreadPreview.displayMode

    /**
     * Archive is offered only outside the archive itself, drafts, trash, junk, scheduled mail and
     * an unmovable Sent.
     */
    fun isWithActionArchive(mailboxManager: MailboxManager): Boolean {
        return !isMapToArchive(mailboxManager) && !isForDraft && !isForTrashOrJunk && !isForSentCannotMove && !isForScheduleSend
    }

    // -2 is the archive mailbox; it may also map to a real mailbox id
    private fun isMapToArchive(mailboxManager: MailboxManager): Boolean {
        return isFocusOnMailbox(MailboxInfo.ARCHIVE_ID) || isFocusOnMailbox(mailboxManager.getRealMailboxId(MailboxInfo.ARCHIVE_ID))
    }

    /**
     * A moved thread may leave the list when it goes to Trash or Junk from another view, or when
     * the list is focused on a mailbox other than the target. For example, a label source has
     * focus 0, so this is true only for Trash or Junk targets. An inbox view moving to the inbox
     * id gives false.
     */
    fun isThreadMayDisappearAfterMove(targetMailboxId: Int): Boolean {
        val targetsBelongToTrash = targetMailboxId == MailboxInfo.TRASH_ID && !isForTrash
        val targetsBelongToJunk = targetMailboxId == MailboxInfo.JUNK_ID && !isForJunk
        val targetsNotBelongToFocus = isWithFocusOnMailbox && focusOnMailbox != targetMailboxId
        return targetsBelongToTrash || targetsBelongToJunk || targetsNotBelongToFocus
    }

    companion object {
        private const val BUNDLE_KEY__DATA_SOURCE_TYPE = "data_source_type"
        private const val BUNDLE_KEY__MAILBOX_ID = "mailbox_id"
        private const val BUNDLE_KEY__LABEL_ID = "label_id"
        private const val BUNDLE_KEY__SEARCH_CONDITION = "search_condition"
        private const val BUNDLE_KEY__FILTER_THREAD_DB_ID = "filter_thread_db_id"

        @JvmStatic
        fun generateByNone(): DataSourceInfo {
            return DataSourceInfo()
        }

        fun generateByAll(): DataSourceInfo {
            return DataSourceInfo(DataSourceType.All)
        }

        fun generateInbox(): DataSourceInfo {
            return generateByMailbox(MailboxInfo.INBOX_ID)
        }

        /**
         * Options are tried in the order star, mailbox, label, priority mailbox; when none
         * matches, the result is the None source.
         */
        fun generateBySlideMenuConfig(config: SlideMenuConfig): DataSourceInfo {
            return when {
                config.isAsSelectStar -> generateByStar()
                config.isAsSelectMailbox -> generateByMailbox(config.keptMailboxId)
                config.isAsSelectLabel -> generateByLabel(config.keptLabelId)
                config.isAsSelectPriorityMailbox -> generateByPriorityMailbox(config.keptPriorityMailbox)
                else -> generateByNone()
            }
        }

        /**
         * The Mailbox category puts typeId into mailboxId and the search location; any other
         * category puts it into labelId and the label filter. Unread filtering is on only for the
         * UnreadItems display. The priority mailbox id becomes filterThreadDbId, so two priority
         * mailboxes with the same filter still differ under equals.
         */
        fun generateByPriorityMailbox(priorityMailbox: PriorityMailbox): DataSourceInfo {
            // Priority Mailbox
            val isFilterByUnRead = priorityMailbox.display === PriorityMailbox.Display.UnreadItems
            when (priorityMailbox.category) {
                PriorityMailbox.Category.Mailbox -> {
                    val filter = SearchCondition()
                    filter.setLocation(priorityMailbox.typeId)
                    filter.setUnread(isFilterByUnRead)
                    return DataSourceInfo(DataSourceType.PriorityMailbox, priorityMailbox.typeId, 0, filter, priorityMailbox.id)
                }
                else -> {
                    val filter = SearchCondition()
                    filter.setLabelId(priorityMailbox.typeId)
                    filter.setUnread(isFilterByUnRead)
                    return DataSourceInfo(DataSourceType.PriorityMailbox, 0, priorityMailbox.typeId, filter, priorityMailbox.id)
                }
            }
        }

        @JvmStatic
        fun generateByMailbox(mailboxId: Int): DataSourceInfo {
            val info = DataSourceInfo(DataSourceType.Mailbox, mailboxId)
            // Writing the location into searchCondition is what makes mailbox sources with
            // different ids unequal, since equals skips mailboxId.
            info.searchCondition.setLocation(mailboxId)
            return info
        }

        @JvmStatic
        fun generateByLabel(labelId: Int): DataSourceInfo {
            val info = DataSourceInfo(DataSourceType.Label, labelId = labelId)
            info.searchCondition.setLabelId(labelId)
            return info
        }

        @JvmStatic
        fun generateByStar(): DataSourceInfo {
            val info = DataSourceInfo(DataSourceType.Star)
            // Star views are located through the star mailbox id, which also keeps them distinct
            // from None under equals.
            info.searchCondition.setLocation(MailboxInfo.STAR_ID)
            return info
        }

        fun generateBySearch(searchCondition: SearchCondition): DataSourceInfo {
            // It stores a clone of the condition, not the caller's object.
            return DataSourceInfo(DataSourceType.Search, searchCondition = searchCondition.clone())
        }

        /**
         * Matches mail from any of the contact's addresses and, when the account has addresses,
         * mail sent by the account to the contact. For example, contact [a, b] and account [s]
         * give from:(a OR b) OR (from:(s) AND to:(a OR b)).
         */
        fun generateByContact(accountManager: AccountManager, contact: SimpleContact): DataSourceInfo {
            val contactAddrsStr = contact.mailList.joinToString(" OR ")
            val selfAddrsStr = accountManager.addressList.joinToString(" OR ")

            var keyword = "from:($contactAddrsStr)"
            if (selfAddrsStr.isNotEmpty()) {
                keyword += " OR (from:($selfAddrsStr) AND to:($contactAddrsStr))"
            }

            val filter = SearchCondition()
            filter.keyword = keyword
            return DataSourceInfo(DataSourceType.ContactProfile, searchCondition = filter)
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle): DataSourceInfo {
            // A missing value, or one that is not a DataSourceType, falls back to None.
            val dataSourceType = bundle.getSerializable(BUNDLE_KEY__DATA_SOURCE_TYPE) as? DataSourceType
                    ?: DataSourceType.None
            val mailboxId = bundle.getInt(BUNDLE_KEY__MAILBOX_ID, 0)
            val labelId = bundle.getInt(BUNDLE_KEY__LABEL_ID, 0)
            // The search condition is rebuilt from its nested bundle, mirroring toBundle.
            val searchCondition = SearchCondition.fromBundle(bundle.getBundle(BUNDLE_KEY__SEARCH_CONDITION))
            val filterThreadDbId = bundle.getInt(BUNDLE_KEY__FILTER_THREAD_DB_ID, -1).let { dbId ->
                if (dbId == -1) null else dbId
            }
            return DataSourceInfo(dataSourceType, mailboxId, labelId, searchCondition, filterThreadDbId)
        }
    }
}
