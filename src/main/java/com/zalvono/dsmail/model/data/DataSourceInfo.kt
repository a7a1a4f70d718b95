/*
 * Describes which set of mail threads a list shows: everything, one mailbox, one label, starred,
 * important or a search. Instances come only from the companion factories or from fromBundle, and
 * each factory sets the source type along with matching ids and a SearchCondition. The is…
 * properties derive folder checks and allowed actions from that state. For a search source, the
 * mailbox comes from searchCondition; for other sources it comes from the stored mailboxId.
 * toBundle and fromBundle round-trip the type, both ids and the condition under the same keys.
 */
package com.zalvono.dsmail.model.data

import android.os.Bundle

import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.runtime.MailboxManager

/**
 * The private constructor leaves a None source with a fresh SearchCondition and both ids at 0,
 * which the factories then adjust.
 */
class DataSourceInfo private constructor() {
    private var mDataSourceType: DataSourceType = DataSourceType.None
    var searchCondition: SearchCondition = SearchCondition()
        private set
    var mailboxId: Int = 0
        private set
    var labelId: Int = 0
        private set

    fun toBundle(): Bundle {
        return Bundle().apply {
            putSerializable(BUNDLE_KEY__DATA_SOURCE_TYPE, mDataSourceType)
            putInt(BUNDLE_KEY__MAILBOX_ID, mailboxId)
            putInt(BUNDLE_KEY__LABEL_ID, labelId)
            putBundle(BUNDLE_KEY__SEARCH_CONDITION, searchCondition.toBundle())
        }
    }

    /**
     * Example: a Search source whose condition has isWithStarred true returns true, while a
     * Mailbox source returns false whatever its condition holds.
     */
    fun isCurrentWithStar(): Boolean {
        return if (isForSearch) {
            searchCondition.isWithStarred
        } else {
            isForStar
        }
    }

    override fun toString(): String {
        return "Type: $mDataSourceType, mailboxId: $mailboxId, labelId: $labelId, search: $searchCondition"
    }

    /**
     * Only the type and searchCondition are compared, and hashCode uses the same two fields;
     * mailboxId and labelId are not compared.
     */
    override fun equals(other: Any?): Boolean {
        return other is DataSourceInfo
            && this.mDataSourceType == other.mDataSourceType
            && this.searchCondition == other.searchCondition
    }

    override fun hashCode(): Int {
        return mDataSourceType.hashCode() xor searchCondition.hashCode()
    }

    val isForNone: Boolean
        get() = DataSourceType.None == mDataSourceType

    val isForAll: Boolean
        get() = DataSourceType.All == mDataSourceType

    val isForMailbox: Boolean
        get() = DataSourceType.Mailbox == mDataSourceType

    val isForLabel: Boolean
        get() = DataSourceType.Label == mDataSourceType

    val isForStar: Boolean
        get() = DataSourceType.Star == mDataSourceType

    val isForImportant: Boolean
        get() = DataSourceType.Important == mDataSourceType

    val isForSearch: Boolean
        get() = DataSourceType.Search == mDataSourceType

    /**
     * Example: generateByMailbox(-3) stores -3, so isForDraft is true. generateByStar leaves
     * mailboxId at 0, so every folder check built on this is false for it.
     */
    fun isFocusOnMailbox(mailboxId: Int): Boolean {
        return (if (isForSearch) searchCondition.mailboxId else this.mailboxId) == mailboxId
    }

    val isForDraft: Boolean
        get() = isFocusOnMailbox(-3)

    val isForSent: Boolean
        get() = isFocusOnMailbox(-4)

    val isForTrash: Boolean
        get() = isFocusOnMailbox(-6)

    val isForJunk: Boolean
        get() = isFocusOnMailbox(-5)

    val isForTrashOrJunk: Boolean
        get() = isForTrash || isForJunk

    val isWithActionRemoveCurrentLabel: Boolean
        get() = isForLabel

    /**
     * Example: a Mailbox source at -6 passes, because Trash is not excluded here, but a Star or
     * Important source does not.
     */
    val isWithActionMoveToMailbox: Boolean
        get() = !isForStar && !isForImportant && !isForDraft && !isForSent

    val isWithActionSpam: Boolean
        get() = !isForJunk && !isForDraft

    val isWithActionNotSpam: Boolean
        get() = isForJunk

    fun isWithActionArchive(mailboxManager: MailboxManager): Boolean {
        return !isMapToArchive(mailboxManager) && !isForDraft && !isForTrashOrJunk && !isForSent
    }

    /**
     * Matches either the literal id -2 or whatever id the manager maps -2 to, so both forms count
     * as the archive location.
     */
    private fun isMapToArchive(mailboxManager: MailboxManager): Boolean {
        return isFocusOnMailbox(-2)
            || isFocusOnMailbox(mailboxManager.getRealMailboxId(-2))
    }

    val displayModeForMessageThreadPreview: MessageThreadPreview.DisplayMode
        get() {
            // Each check compares against a different constant, so at most one branch matches; any
            // other source falls through to Normal.
            if (isForTrash) {
                return MessageThreadPreview.DisplayMode.Deleted
            } else if (isForJunk) {
                return MessageThreadPreview.DisplayMode.Junk
            } else if (isForSent) {
                return MessageThreadPreview.DisplayMode.Sent
            } else {
                return MessageThreadPreview.DisplayMode.Normal
            }
        }

    enum class DataSourceType {
        None,
        All,
        Mailbox,
        Label,
        Star,
        Important,
        Search
    }

    companion object {
        private const val BUNDLE_KEY__DATA_SOURCE_TYPE = "data_source_type"
        private const val BUNDLE_KEY__MAILBOX_ID = "mailbox_id"
        private const val BUNDLE_KEY__LABEL_ID = "label_id"
        private const val BUNDLE_KEY__SEARCH_CONDITION = "search_condition"

        @JvmStatic
        fun generateByNone(): DataSourceInfo {
            return DataSourceInfo()
        }

        @JvmStatic
        fun generateByAll(): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.All
            }
        }

        @JvmStatic
        fun generateByMailbox(mailboxId: Int): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.Mailbox
                // The id goes both into searchCondition and into mailboxId, so the mailbox also
                // reaches places that only read the condition.
                this.searchCondition.setLocation(mailboxId)
                this.mailboxId = mailboxId
            }
        }

        fun generateInbox(): DataSourceInfo {
            return generateByMailbox(-1)
        }

        @JvmStatic
        fun generateByLabel(labelId: Int): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.Label
                // Mirrored into the condition just as generateByMailbox does for the mailbox id.
                this.searchCondition.labelId = labelId
                this.labelId = labelId
            }
        }

        @JvmStatic
        fun generateByStar(): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.Star
                this.searchCondition = SearchCondition()
                this.searchCondition.setLocation(-30)
            }
        }

        @JvmStatic
        fun generateByImportant(): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.Important
                this.searchCondition = SearchCondition()
                this.searchCondition.setLocation(-31)
            }
        }

        /**
         * The flags are checked in a fixed order: star, then important, then mailbox, then label.
         * The first true one wins, and a config with none set yields a None source.
         */
        fun generateBySlideMenuConfig(config: SlideMenuConfig): DataSourceInfo {
            if (config.isAsSelectStar)
                return generateByStar()
            else if (config.isAsSelectImportant)
                return generateByImportant()
            else if (config.isAsSelectMailbox)
                return generateByMailbox(config.keptMailboxId)
            else if (config.isAsSelectLabel)
                return generateByLabel(config.keptLabelId)
            else
                return generateByNone()
        }

        fun generateBySearch(searchCondition: SearchCondition): DataSourceInfo {
            return DataSourceInfo().apply {
                this.mDataSourceType = DataSourceType.Search
                // Stores the result of clone() rather than the caller's instance.
                this.searchCondition = searchCondition.clone()
            }
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle): DataSourceInfo {
            var dataSourceType: DataSourceType = DataSourceType.None
            // If the key is absent or holds another type, the source falls back to None; missing
            // ids read as 0 through getInt's default.
            val dataSourceTypeBundled = bundle.getSerializable(BUNDLE_KEY__DATA_SOURCE_TYPE)
            if (dataSourceTypeBundled is DataSourceType) {
                dataSourceType = dataSourceTypeBundled
            }
            return DataSourceInfo().apply {
                this.mDataSourceType = dataSourceType
                this.mailboxId = bundle.getInt(BUNDLE_KEY__MAILBOX_ID)
                this.labelId = bundle.getInt(BUNDLE_KEY__LABEL_ID)
                this.searchCondition = SearchCondition.fromBundle(bundle.getBundle(BUNDLE_KEY__SEARCH_CONDITION))
            }
        }
    }
}
