/*
 * Holds which criteria a new-mail event matched (starred, mailbox ids, label ids), turns them into
 * one data source to open, and carries them through an Android Bundle. toBundle and fromBundle
 * share the three private keys, and a missing entry reads back as false or an empty list. equals
 * and hashCode compare the id lists as sets, so order and duplicates are ignored.
 */
package com.zalvono.dsmail.model.data.newmail

import android.os.Bundle

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.push.vos.MatchedCriteriaVo

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class MatchedCriteria(
    private val mStarred: Boolean = false,
    private val mMailboxIdList: List<Int> = emptyList(),
    private val mLabelIdList: List<Int> = emptyList()
) {

    constructor(matchedCriteriaVo: MatchedCriteriaVo) : this(
        matchedCriteriaVo.isWithStarred,
        matchedCriteriaVo.mailboxIdList,
        matchedCriteriaVo.labelIdList
    )

    /**
     * putIntegerArrayList takes an ArrayList, so each list is copied into one before it is stored.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putBoolean(BUNDLE_KEY__STARRED, mStarred)
            putIntegerArrayList(BUNDLE_KEY__MAILBOX_ID_LIST, ArrayList(mMailboxIdList))
            putIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST, ArrayList(mLabelIdList))
        }
    }

    /**
     * True only when no criterion is set.
     */
    val isEmpty: Boolean
        get() = mStarred.not() && mMailboxIdList.isEmpty() && mLabelIdList.isEmpty()

    /**
     * Checks in fixed priority: star, then the first mailbox id, then the first label id, and only
     * then the given mailboxId; e.g. labels [7, 9] with no star or mailbox give label 7.
     */
    fun getDataSourceInfo(mailboxId: Int): DataSourceInfo {
        return when {
            mStarred -> DataSourceInfo.generateByStar()
            mMailboxIdList.isNotEmpty() -> DataSourceInfo.generateByMailbox(mMailboxIdList[0])
            mLabelIdList.isNotEmpty() -> DataSourceInfo.generateByLabel(mLabelIdList[0])
            else -> DataSourceInfo.generateByMailbox(mailboxId)
        }
    }

    /**
     * [3, 1, 3] equals [1, 3] here, because both lists become sets first.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        !is MatchedCriteria -> false
        else -> {
            EqualsBuilder().append(this.mStarred, other.mStarred)
                .append(this.mMailboxIdList.toSet(), other.mMailboxIdList.toSet())
                .append(this.mLabelIdList.toSet(), other.mLabelIdList.toSet())
                .isEquals
        }
    }

    /**
     * Uses the same sets as equals, so criteria that are equal also hash equally.
     */
    override fun hashCode(): Int = HashCodeBuilder().append(mStarred)
        .append(mMailboxIdList.toSet())
        .append(mLabelIdList.toSet())
        .build()

    companion object {
        private const val BUNDLE_KEY__STARRED = "starred"
        private const val BUNDLE_KEY__MAILBOX_ID_LIST = "mailbox_id_list"
        private const val BUNDLE_KEY__LABEL_ID_LIST = "label_id_list"

        fun fromBundle(bundle: Bundle): MatchedCriteria {
            val starred = bundle.getBoolean(BUNDLE_KEY__STARRED, false)
            val mailboxIdList = bundle.getIntegerArrayList(BUNDLE_KEY__MAILBOX_ID_LIST) ?: emptyList()
            val labelIdList = bundle.getIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST) ?: emptyList()
            return MatchedCriteria(starred, mailboxIdList, labelIdList)
        }
    }
}
