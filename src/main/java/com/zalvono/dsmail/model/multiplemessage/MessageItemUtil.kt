/*
 * Builds and updates the flat, DiffUtil-compared list of items for one message thread: a header,
 * an optional AI summary slot, the messages, and a trailing hidden bottom item.
 * calculateMessageItemList orders messages with non-drafts first and wraps each in a
 * MessageHolder. It marks the focused holder and the last openable holder as open, then turns runs
 * of closed holders into single or folded items. Later calls find the one AI item and either swap
 * it or flip its expanded flag in place, returning its index or INVALID_INDEX so the caller can
 * refresh that row. SingleMessageItem reads and writes the shared MessageHolder flags, so changes
 * made through an item show in every item that wraps the same holder.
 */
package com.zalvono.dsmail.model.multiplemessage

import androidx.annotation.ColorRes
import androidx.recyclerview.widget.DiffUtil
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.multiplemessage.SummaryType
import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.repository.AIRepository

object MessageItemUtil {

    /**
     * View-type codes stored in MessageItem.type; each concrete item class below passes exactly
     * one of them.
     */
    const val TYPE__HEADER = 0
    const val TYPE__MESSAGE = 1
    const val TYPE__MULTI_MESSAGE = 2
    const val TYPE__HIDDEN_BOTTOM = 3
    const val TYPE__AI_SUMMARY_BUTTON = 4
    const val TYPE__AI_SUMMARY_LOADING = 5
    const val TYPE__AI_SUMMARY_RESULT = 6

    /**
     * Equals the -1 that indexOfFirst gives on no match, so getMessageAIItemIndex results can be
     * checked against it directly.
     */
    const val INVALID_INDEX = -1

    @JvmStatic
    fun getDefaultOpenIds(messageItemList: List<MessageItem>): Collection<Long> {
        return messageItemList
            .filterIsInstance<SingleMessageItem>()
            .filter { it.isDefaultOpen() }
            .map { it.message.id }
    }

    @JvmStatic
    fun getNonDraftSingleMessageItems(messageItemList: List<MessageItem>): List<SingleMessageItem> {
        return messageItemList.filterIsInstance<SingleMessageItem>().filter { !it.message.isDraft }
    }

    @JvmStatic
    fun getLastNonDraftMessageId(messageItemList: List<MessageItem>): Long? {
        return messageItemList
            .filterIsInstance<SingleMessageItem>()
            .lastOrNull { it.isLastNonDraft() }?.message?.id
    }

    @JvmStatic
    fun calculateMessageItemList(
        messageThreadPreview: MessageThreadPreview,
        defaultFocusMessageId: Long
    ): List<MessageItem> {
        // Holder flags must be final before conversion, because the open flag decides which
        // messages stay single and which can be folded.
        val messageHolderList = calculateMessageHolderList(messageThreadPreview, defaultFocusMessageId)
        return convertMessageHoldersToMessageItemsWithHeader(messageThreadPreview, messageHolderList)
    }

    @JvmStatic
    fun tryToToggleAISummaryExpanded(messageItemList: List<MessageItem>): Int {
        val index = messageItemList.indexOfFirst { it is AISummaryResultItem }
        if (index == -1) return INVALID_INDEX

        val target = messageItemList[index] as AISummaryResultItem
        target.expanded = !target.expanded
        return index
    }

    @JvmStatic
    fun tryToUpdateAISummaryExpanded(expanded: Boolean, messageItemList: List<MessageItem>): Int {
        val index = messageItemList.indexOfFirst { it is AISummaryResultItem }
        if (index == -1) return INVALID_INDEX

        val target = messageItemList[index] as AISummaryResultItem
        if (target.expanded == expanded) return INVALID_INDEX

        target.expanded = expanded
        return index
    }

    @JvmStatic
    @JvmOverloads
    fun refreshAISummaryItemAsNormal(
        messageItemList: MutableList<MessageItem>,
        messageThreadPreview: MessageThreadPreview,
        expanded: Boolean = false
    ): Int {
        // The slot exists only if getAISummaryItem added one when the list was built; without it
        // the list is left untouched.
        val messageAIItemIndex = getMessageAIItemIndex(messageItemList)
        if (messageAIItemIndex == INVALID_INDEX) return INVALID_INDEX

        messageItemList[messageAIItemIndex] = generateAISummaryItemForNormal(messageThreadPreview, expanded)
        return messageAIItemIndex
    }

    @JvmStatic
    fun refreshAISummaryItemAsError(
        messageItemList: MutableList<MessageItem>,
        threadId: Long,
        errorMessage: String,
        summaryType: SummaryType
    ): Int {
        val messageAIItemIndex = getMessageAIItemIndex(messageItemList)
        if (messageAIItemIndex == INVALID_INDEX) return INVALID_INDEX

        messageItemList[messageAIItemIndex] = generateAISummaryItemForError(threadId, errorMessage, summaryType)
        return messageAIItemIndex
    }

    @JvmStatic
    fun tryToShowAISummaryLoading(
        summaryType: SummaryType,
        lastAIItem: MessageAIItem,
        messageItemList: MutableList<MessageItem>
    ): Int {
        val messageAIItemIndex = getMessageAIItemIndex(messageItemList)
        if (messageAIItemIndex == INVALID_INDEX) return INVALID_INDEX

        // The previous item comes from the caller's lastAIItem argument, not from the list entry
        // being overwritten.
        messageItemList[messageAIItemIndex] = AISummaryLoadingItem(summaryType, lastAIItem)
        return messageAIItemIndex
    }

    @JvmStatic
    fun getMessageAIItemIndex(messageItemList: List<MessageItem>) = messageItemList.indexOfFirst { it is MessageAIItem }

    private fun calculateMessageHolderList(
        messageThreadPreview: MessageThreadPreview,
        defaultFocusMessageId: Long
    ): List<MessageHolder> {
        val messages = messageThreadPreview.messageList
        // Both filters keep relative order, so [A, draft D, B] becomes [A, B, D].
        val nonDraftMessages = messages.filter { !it.isDraft }
        val draftMessages = messages.filter { it.isDraft }

        // The focus flag is set first, so the focused holder and the last openable holder can both
        // end up open; an id that matches no message leaves only the latter open.
        return (nonDraftMessages + draftMessages).map { MessageHolder(it) }
            .onEach { if (it.getMessageId() == defaultFocusMessageId) it.isDefaultOpen = true }
            .also { changeTheLastOpenableToBeNotClosable(it) }
    }

    /**
     * With no openable holder nothing changes, and no item in the list reports isLastNonDraft.
     */
    private fun changeTheLastOpenableToBeNotClosable(messageHolderList: List<MessageHolder>) {
        messageHolderList.filter { it.isOpenable }.lastOrNull()?.let {
            it.isDefaultOpen = true
            it.isCloseable = false
        }
    }

    private fun convertMessageHoldersToMessageItemsWithHeader(
        messageThreadPreview: MessageThreadPreview,
        messageHolderList: List<MessageHolder>
    ): List<MessageItem> {
        val messageItemList = ArrayList<MessageItem>()
        // Fixed layout: header at index 0, the AI item at index 1 when present, then messages,
        // then the hidden bottom item last.
        messageItemList.add(MessageHeaderItem(messageThreadPreview))
        getAISummaryItem(messageThreadPreview)?.let { messageItemList.add(it) }
        messageItemList.addAll(convertMessageHoldersToMessageItems(messageHolderList))
        messageItemList.add(HiddenBottomItem())
        return messageItemList
    }

    private fun getAISummaryItem(messageThreadPreview: MessageThreadPreview): MessageItem? {
        return if (AIRepository.canUseAI() && messageThreadPreview.canUseAISummary()) {
            generateAISummaryItemForNormal(messageThreadPreview)
        } else {
            null
        }
    }

    private fun generateAISummaryItemForNormal(messageThreadPreview: MessageThreadPreview, expanded: Boolean = false): MessageAIItem {
        // A non-positive generated time means no summary exists yet, so the button shows.
        // Otherwise the cached summary is used. If the thread's arrival time is later than the
        // summary's generatedSecond, for example 200 against 150, the result is flagged
        // NeedUpdate. If no cached summary is found, the button shows.
        if (messageThreadPreview.aiSummaryGeneratedTime <= 0) return AISummaryButtonItem()

        AIRepository.getLocalAISummary(messageThreadPreview.id)?.let { summary ->
            return AISummaryResultItem(
                summary,
                expanded,
                if (messageThreadPreview.arrivalTimeForSummaryUpdateHint > summary.generatedSecond) {
                    AISummaryResultItem.Abnormal.NeedUpdate
                } else {
                    AISummaryResultItem.Abnormal.None
                }
            )
        }

        return AISummaryButtonItem()
    }

    private fun generateAISummaryItemForError(threadId: Long, errorMessage: String, summaryType: SummaryType): MessageAIItem {
        // Uses the cached summary when there is one, or an empty one for the summary type, and is
        // always expanded whatever the earlier state was.
        return AISummaryResultItem(
            AIRepository.getLocalAISummary(threadId) ?: AISummary.generateForEmpty(summaryType),
            expanded = true,
            abnormal = AISummaryResultItem.Abnormal.Error(errorMessage)
        )
    }

    private fun convertMessageHoldersToMessageItems(messageHolderList: List<MessageHolder>): List<MessageItem> {
        val list: MutableList<MessageItem> = ArrayList()
        val continuousCloseMessages: MutableList<MessageHolder> = ArrayList()

        // Closed holders gather into a pending run; each open holder first flushes that run, then
        // adds itself. For closed c1 to c6, open o, then closed c7, the output is c1, Multi(c2 to
        // c5), c6, o, c7.
        for (messageHolder in messageHolderList) {
            if (messageHolder.isDefaultOpen) {
                list.addAll(convertCloseMessagesToMessageItems(continuousCloseMessages))
                continuousCloseMessages.clear()
                list.add(SingleMessageItem(messageHolder))
            } else {
                continuousCloseMessages.add(messageHolder)
            }
        }

        // Flushes the run of closed holders left after the last open one.
        list.addAll(convertCloseMessagesToMessageItems(continuousCloseMessages))
        continuousCloseMessages.clear()

        return list
    }

    // A run of five or more closed messages keeps its first and last visible and folds the rest.
    private fun convertCloseMessagesToMessageItems(continuousCloseMessages: List<MessageHolder>): List<MessageItem> {
        // With exactly five, subList(1, lastIndex = 4) folds indices 1 to 3, so three messages are
        // hidden; with four, all stay single.
        val shouldFoldAll = continuousCloseMessages.size >= 5

        return if (shouldFoldAll) {
            listOf(
                SingleMessageItem(continuousCloseMessages[0]),
                MultiMessageItem(continuousCloseMessages.subList(1, continuousCloseMessages.lastIndex)),
                SingleMessageItem(continuousCloseMessages.last()),
            )
        } else {
            continuousCloseMessages.map { messageHolder -> SingleMessageItem(messageHolder) }
        }
    }

    class DiffUtilCallback(
        private val oldItemList: List<MessageItem>,
        private val newItemList: List<MessageItem>
    ) : DiffUtil.Callback() {

        /**
         * Lazy, so each list's last non-draft id is computed at most once per callback and only
         * when a content comparison needs it; it uses isDraft, not the closeable flag.
         */
        private val oldLastNonDraft by lazy {
            oldItemList.filterIsInstance<SingleMessageItem>()
                .lastOrNull { !it.isDraft }?.message?.id
        }
        private val newLastNonDraft by lazy {
            newItemList.filterIsInstance<SingleMessageItem>()
                .lastOrNull { !it.isDraft }?.message?.id
        }

        override fun getOldListSize(): Int = oldItemList.size
        override fun getNewListSize(): Int = newItemList.size

        /**
         * Only single message items can match, and only by reference to the same MessageBase
         * object; header, AI, folded and bottom items never match, so DiffUtil handles them as
         * removed and inserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItemList[oldItemPosition]
            val newItem = newItemList[newItemPosition]
            return oldItem is SingleMessageItem && newItem is SingleMessageItem &&
                    oldItem.message === newItem.message
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val o = oldItemList[oldItemPosition]
            val n = newItemList[newItemPosition]
            if (o !is SingleMessageItem || n !is SingleMessageItem) return false
            val om = o.message
            val nm = n.message
            if (om.id != nm.id || om.type != nm.type || o.isDraft != n.isDraft) return false
            // The last non-draft message is only unchanged if it stays the last non-draft one.
            if ((om.id == oldLastNonDraft) || (nm.id == newLastNonDraft)) {
                // For example, if id 7 was the old last non-draft and a newer message 9 arrives,
                // the pair for 7 compares false and that row is rebound.
                return oldLastNonDraft == newLastNonDraft
            }
            return true
        }
    }

    /**
     * type holds one of the TYPE__ codes above.
     */
    abstract class MessageItem(val type: Int)

    class MessageHeaderItem(val thread: MessageThreadPreview) : MessageItem(TYPE__HEADER)

    abstract class MessageAIItem(type: Int) : MessageItem(type)

    class AISummaryButtonItem : MessageAIItem(TYPE__AI_SUMMARY_BUTTON)

    /**
     * As a data class, equality depends on summaryType and lastAIItem.
     */
    data class AISummaryLoadingItem(
        val summaryType: SummaryType,
        val lastAIItem: MessageAIItem
    ) : MessageAIItem(TYPE__AI_SUMMARY_LOADING)

    /**
     * expanded is a var that the expand methods change in place, and it takes part in data-class
     * equality.
     */
    data class AISummaryResultItem(
        val aiSummary: AISummary,
        var expanded: Boolean,
        val abnormal: Abnormal
    ) : MessageAIItem(TYPE__AI_SUMMARY_RESULT) {
        sealed interface Abnormal {
            /**
             * Defaults to null, so None has no color; NeedUpdate and Error override it with a
             * color resource.
             */
            @get:ColorRes
            val colorResId: Int?
                get() = null

            object None : Abnormal

            object NeedUpdate : Abnormal {
                override val colorResId: Int
                    get() = R.color.AC4
            }

            data class Error(val message: String) : Abnormal {
                override val colorResId: Int
                    get() = R.color.LC104
            }
        }
    }

    /**
     * Each folded holder is wrapped again, so sub items share holders with the rest of the code,
     * and setDefaultOpen on a sub item changes the same holder.
     */
    class MultiMessageItem(messageList: List<MessageHolder>) : MessageItem(TYPE__MULTI_MESSAGE) {
        val subMessageItemList: List<MessageItem> = messageList.map { messageHolder -> SingleMessageItem(messageHolder) }
    }

    class SingleMessageItem(private val messageHolder: MessageHolder) : MessageItem(TYPE__MESSAGE) {
        val message: MessageBase
            get() = messageHolder.message
        /**
         * Read once at construction, whereas message is read from the holder on every access.
         */
        val isDraft = message.isDraft
        fun isOpenable() = messageHolder.isOpenable
        fun isCloseable() = messageHolder.isCloseable
        fun isDefaultOpen() = messageHolder.isDefaultOpen
        fun setDefaultOpen(isOpen: Boolean) { messageHolder.isDefaultOpen = isOpen }
        fun isLastNonDraft() = !isCloseable()
    }

    class HiddenBottomItem : MessageItem(TYPE__HIDDEN_BOTTOM)
}
