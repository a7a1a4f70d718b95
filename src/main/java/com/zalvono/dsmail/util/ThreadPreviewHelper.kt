/*
 * Picks which message stands for a thread in a mailbox list, and builds the styled line of
 * participant names shown for that thread. getPreviewMessage uses the mailbox flags of the
 * DataSourceInfo to choose one selection rule. getAccountSummary builds the comma-separated name
 * line through getDisplayAccountString, which first merges repeated accounts in sortAccountList.
 * It then appends the message count and the draft marker to the same builder, in that order. All
 * text goes through addTextWithSpan, which notes the builder length before appending so each span
 * covers only the new text.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.address.AccountHelperObject
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadPreviewHelper {
    /**
     * The flags are checked in order sent, draft, scheduled; the first true one wins, and the
     * result is null when no message fits the chosen rule.
     */
    fun getPreviewMessage(messageList: List<MessageBase>, dataSourceInfo: DataSourceInfo): MessageBase? {
        return if (dataSourceInfo.isForSent) {
            getPreviewMessageForSent(messageList)
        } else if (dataSourceInfo.isForDraft) {
            getPreviewMessageForDraft(messageList)
        } else if (dataSourceInfo.isForScheduleSend) {
            getPreviewMessageForScheduleMailbox(messageList)
        } else {
            getPreviewMessageForDefault(messageList)
        }
    }

    private fun getPreviewMessageForSent(messageList: List<MessageBase>): MessageBase? {
        // Uses the newest sent message; if there is none, it falls back to the newest normal
        // message.
        return messageList.lastOrNull { it.isSent() } ?: messageList.lastOrNull { it.isNormal }
    }

    private fun getPreviewMessageForDraft(messageList: List<MessageBase>): MessageBase? {
        return messageList.lastOrNull { it.isDraft() }
    }

    private fun getPreviewMessageForScheduleMailbox(messageList: List<MessageBase>): MessageBase? {
        // Unlike the other rules, this takes the earliest match, not the latest.
        return messageList.firstOrNull { it.isScheduleSend }
    }

    private fun getPreviewMessageForDefault(messageList: List<MessageBase>): MessageBase? {
        // Undelivered messages are skipped. If every message is undelivered, only a scheduled one
        // can be returned, or null.
        val preferList = messageList.filter { !it.isNotDelivered }
        if (preferList.isEmpty()) {
            return messageList.firstOrNull { it.isScheduleSend }
        }

        val unreadMessage = preferList.firstOrNull { !it.isRead }
        val starMessage = preferList.lastOrNull { it.isStarred() }
        // preferList is non-empty here, so last() cannot throw. The first unread message beats the
        // newest starred one, which beats the newest message overall.
        return unreadMessage ?: starMessage ?: preferList.last()
    }

    fun getAccountSummary(context: Context, messageThreadPreview: MessageThreadPreview): SpannableStringBuilder {
        return getDisplayAccountString(context, messageThreadPreview).also { spannable ->
            appendMessageCount(context, spannable, messageThreadPreview)
            appendDraftString(context, spannable, messageThreadPreview)
        }
    }

    private fun appendMessageCount(
        context: Context,
        content: SpannableStringBuilder,
        messageThreadPreview: MessageThreadPreview
    ) {
        // Inside run the receiver is the Int count, so toString() below gives the count's digits;
        // a count of 0 or 1 adds nothing.
        messageThreadPreview.nonDraftCount.takeIf { it > 1 }?.run {
            addTextWithSpan(content, " ", null)
            val messageCountSpan = TextAppearanceSpan(context, R.style.TextAppearance_MessageCount)
            addTextWithSpan(content, toString(), messageCountSpan)
        }
    }

    private fun appendDraftString(
        context: Context,
        content: SpannableStringBuilder,
        messageThreadPreview: MessageThreadPreview
    ) {
        if (messageThreadPreview.isWithDraft) {
            // A space goes in only when a message count may already have been appended, so a
            // draft-only thread has no gap before the marker.
            if (messageThreadPreview.nonDraftCount > 0) {
                addTextWithSpan(content, " ", null)
            }
            val stringRes = if (messageThreadPreview.isLocalDraft) R.string.local_draft else R.string.category_drafts
            val span = TextAppearanceSpan(context, R.style.TextAppearance_DraftText)
            addTextWithSpan(context, content, stringRes, span)
        }

        // This is checked apart from isWithDraft, so a draft count above 1 is appended even when
        // no draft marker was written.
        messageThreadPreview.draftCount.takeIf { it > 1 }?.run {
            addTextWithSpan(content, " ", null)
            val span = TextAppearanceSpan(context, R.style.TextAppearance_DraftCount)
            addTextWithSpan(content, toString(), span)
        }
    }

    private fun getDisplayAccountString(
        context: Context,
        messageThreadPreview: MessageThreadPreview
    ): SpannableStringBuilder {
        val colorNormal = ContextCompat.getColor(context, R.color.subject_normal)
        val colorUnread = ContextCompat.getColor(context, R.color.subject_unread)
        val accountList = sortAccountList(messageThreadPreview.accountList)

        val spannable = SpannableStringBuilder()
        // Adds a "To" label before the names, in the normal color.
        if (messageThreadPreview.isToUseRecipients()) {
            addTextWithSpan(context, spannable, R.string.mail_field_to, ForegroundColorSpan(colorNormal))
            addTextWithSpan(spannable, ": ", ForegroundColorSpan(colorNormal))
        }

        for ((i, account) in accountList.withIndex()) {
            if (i != 0) {
                addTextWithSpan(spannable, ", ", ForegroundColorSpan(colorNormal))
            }
            val nameOrMe = account.address.getNameOrMe(context)
            val isCurrAccountRead = account.isRead

            // An unread account gets both bold and the unread color; a read one gets only the
            // normal color.
            val boldSpan = if (isCurrAccountRead) null else StyleSpan(Typeface.BOLD)
            val colorSpan = if (isCurrAccountRead) ForegroundColorSpan(colorNormal) else ForegroundColorSpan(colorUnread)
            addTextWithSpan(spannable, nameOrMe, boldSpan, colorSpan)
        }
        return spannable
    }

    @Suppress("ReturnCount")
    private fun sortAccountList(originAccountList: List<AccountHelperObject>): List<AccountHelperObject> {
        val accountList = mutableListOf<AccountHelperObject>()
        for (currAccount in originAccountList) {
            val accountIndex = accountList.findAccountIndex(currAccount)
            if (accountIndex == 0) {
                val lastAccount = accountList[0]
                if (lastAccount.isRead == currAccount.isRead) {
                    continue
                }

                accountList.subList(1, accountList.size).findAccountIndex(currAccount)
                    .takeIf { it >= 0 }
                    ?.let { accountList.removeAt(it + 1) }

                accountList.add(currAccount)
            } else if (accountIndex > 0) {
                val lastAccount = accountList[accountIndex]
                // The merged account counts as read only when both copies are read. The flag is
                // written back into the incoming object.
                currAccount.isRead = currAccount.isRead and lastAccount.isRead
                accountList.removeAt(accountIndex)
                accountList.add(currAccount)
            } else {
                accountList.add(currAccount)
            }
        }
        return accountList
    }

    /**
     * Self addresses match by isSelf alone; any other account is found through indexOf, which uses
     * the type's equals.
     */
    private fun List<AccountHelperObject>.findAccountIndex(helperObject: AccountHelperObject): Int {
        val targetAddress = helperObject.address
        return if (targetAddress.isSelf) {
            indexOfFirst { it.address.isSelf }
        } else {
            indexOf(helperObject)
        }
    }

    private fun addTextWithSpan(context: Context, spannable: SpannableStringBuilder, @StringRes resId: Int, span: CharacterStyle?) {
        val text = context.getString(resId)
        addTextWithSpan(spannable, text, span)
    }

    /**
     * Null spans are skipped, so one call can apply zero, one or several spans to the same range;
     * flags 0 is passed to setSpan.
     */
    private fun addTextWithSpan(spannable: SpannableStringBuilder, text: String, vararg spanList: CharacterStyle?) {
        val currStart = spannable.length
        spannable.append(text)
        spanList.filterNotNull().forEach {
            spannable.setSpan(it, currStart, currStart + text.length, 0)
        }
    }
}
