/*
 * Builds the list-row summary of one mail thread from its thread info, labels and message
 * previews, as seen through a DisplayInfo. The constructor copies the previews, passes them
 * through MessageUtils.mergeMessagePreviewByRfcId into a mutable working list, then update()
 * filters that list by the display mode and recomputes every flag, count, subject and arrival time
 * from the visible part. Each mutator edits the working list and calls update() again, so the
 * derived values stay consistent with it. Members of BaseThreadInfo, such as id, are delegated to
 * the wrapped thread info, and callers pick counts, times and icons per DataSourceInfo.
 */
package com.zalvono.dsmail.model.data.thread

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.address.AccountHelperObject
import com.zalvono.dsmail.model.data.address.MailMergeAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.DisplayInfo
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date
import kotlin.jvm.JvmStatic

class MessageThreadPreview private constructor(
    baseThreadInfo: BaseThreadInfo,
    labels: Collection<Label>,
    private val displayInfo: DisplayInfo,
    messages: Collection<MessagePreview>
) : BaseThreadInfo by baseThreadInfo {
    class ExtraIndicatorInfo(@DrawableRes val drawableResId: Int, @ColorInt val color: Int?)
    /**
     * The date is derived from time unless given, so NONE (time 0, null date) is not the same as
     * ArrivalTimeInfo(0), whose date comes from convertTimestampToDate(0).
     */
    class ArrivalTimeInfo(val time: Long, val date: Date? = DateUtilities.convertTimestampToDate(time)) {
        companion object {
            val NONE = ArrivalTimeInfo(0, null)
        }
    }

    /**
     * A copy of the caller's previews, kept as given; removeMessages and the merge do not change
     * it, so unmergedMessageList still exposes every original preview.
     */
    private val unmergedMessagePreviewList: List<MessagePreview> = ArrayList(messages)
    /**
     * Working list that updateMessages and removeMessages act on; it also holds messages the
     * display mode hides.
     */
    private val totalMessagePreviewList: MutableList<MessagePreview> = MessageUtils.mergeMessagePreviewByRfcId(unmergedMessagePreviewList, displayInfo).toMutableList()
    /**
     * Empty until update() in init fills it with the messages the display mode allows.
     */
    private var messagePreviewList: List<MessagePreview> = emptyList()

    private var arrivalTimeInfo = ArrivalTimeInfo.NONE
    private var draftArrivalInfo = ArrivalTimeInfo.NONE
    private var sentArrivalInfo = ArrivalTimeInfo.NONE
    private var scheduledTimeInfo = ArrivalTimeInfo.NONE
    /**
     * Only replaced when a delivered message is visible, so it keeps its last value when none is.
     */
    private var arrivalTimeInfoForAISummary = ArrivalTimeInfo.NONE

    var subject: String? = null

    private val labelArrayList: MutableList<Label> = ArrayList()

    val unmergedMessageList: List<MessageBase>
        get() = unmergedMessagePreviewList

    val messageList: List<MessageBase>
        get() = messagePreviewList

    val labelList: List<Label>
        get() = labelArrayList

    var isStarred: Boolean = false
        private set

    var isImportant: Boolean = false

    private var unreadCount: Int = 0

    private var isWithAttachment: Boolean = false

    private var isWithExpired: Boolean = false

    fun isToUseRecipients(): Boolean = displayInfo.displayMode.isToUseRecipients()

    val repliedStatusIconRes: Int
        /**
         * Icon of the first visible non-draft message, or 0 when there is none.
         */
        @DrawableRes
        get() = messageList.firstOrNull { !it.isDraft }?.repliedStatusIconRes ?: 0

    var normalCount: Int = 0
        private set

    private var scheduleSendCount: Int = 0

    var draftCount: Int = 0
        private set

    val isWithDraft: Boolean
        get() = draftCount > 0

    fun isWithSchedule(): Boolean = scheduleSendCount > 0

    val isWithUnread: Boolean
        get() = unreadCount > 0

    val isLocalDraft: Boolean
        get() = id < 0

    val nonDraftCount: Int
        get() = normalCount + scheduleSendCount

    val totalCount: Int
        get() = nonDraftCount + draftCount

    /**
     * Branch order decides overlaps: a source flagged both for drafts and schedule send gets
     * draftCount.
     */
    fun getTargetTypeMessageCount(dataSourceInfo: DataSourceInfo): Int = when {
        dataSourceInfo.isForDraft -> draftCount
        dataSourceInfo.isForScheduleSend -> scheduleSendCount
        dataSourceInfo.isWithFocusOnMailbox -> normalCount
        else -> nonDraftCount
    }

    fun getDisplayArrivalInfo(dataSourceInfo: DataSourceInfo): ArrivalTimeInfo = when {
        dataSourceInfo.isForDraft -> draftArrivalInfo
        dataSourceInfo.isForSent -> sentArrivalInfo
        dataSourceInfo.isForScheduleSend -> scheduledTimeInfo
        else -> arrivalTimeInfo
    }

    /**
     * Priority is expired, then scheduled, then attachment; 0 means no icon. The colour is null
     * only for expired threads, and the schedule icon is suppressed inside the schedule-send
     * listing itself.
     */
    fun getExtraIndicatorInfo(dataSourceInfo: DataSourceInfo, context: Context): ExtraIndicatorInfo {
        val indicatorRes: Int
        val colorRes: Int? = if (isWithExpired) null else ContextCompat.getColor(context, R.color.LC6)

        if (isWithExpired) {
            indicatorRes = R.drawable.ic_alert
        } else if (isWithSchedule() && !dataSourceInfo.isForScheduleSend) {
            indicatorRes = R.drawable.ic_schedule_send_s
        } else if (isWithAttachment) {
            indicatorRes = R.drawable.ic_attachment_s
        } else {
            indicatorRes = 0
        }

        return ExtraIndicatorInfo(indicatorRes, colorRes)
    }

    val accountList: List<AccountHelperObject>
        get() {
            return if (isToUseRecipients()) {
                // A mail-merge thread shows one placeholder address, read state taken from the
                // first visible message.
                if (isMailMerge) {
                    val read = messageList[0].isRead
                    listOf(AccountHelperObject(MailMergeAddress, read))
                } else {
                    messageList.filter { it.isToUseRecipients() }
                        .flatMap { message -> message.recipients.map { AccountHelperObject(it, message.isRead) } }
                }
            } else {
                // Sender view lists each non-draft message's sender, so a thread of only drafts
                // yields an empty list.
                messageList.filter { !it.isDraft }.map { AccountHelperObject(it.from, it.isRead) }
            }
        }

    val draftIdList: List<Long>
        get() = messageList.filter { it.isDraft }.map { it.id }

    val scheduleSendIdList: List<Long>
        get() = messageList.filter { it.isScheduleSend }.map { it.id }

    val summarySourceIdList: List<Long>
        get() = messageList.filter { !it.isDraft }.map { it.id }

    fun canUseAISummary(): Boolean = displayInfo.isToUseAISummary() && nonDraftCount > 0

    val lastNonDraftMessageIfPossible: MessageBase?
        get() = messageList.findLast { !it.isDraft } ?: messageList.lastOrNull()

    val arrivalTimeForSummaryUpdateHint: Long
        get() = this.arrivalTimeInfoForAISummary.time

    /**
     * Must stay after the property declarations above: if it ran first, the emptyList initializer
     * of messagePreviewList would overwrite what update() computed.
     */
    init {
        setLabelList(labels)
        update()
    }

    fun setLabelList(labelList: Collection<Label>) {
        labelArrayList.clear()
        labelArrayList.addAll(labelList)
    }

    /**
     * Returns true only if at least one id matched, and only then calls update(). For ids [5, 9]
     * with only 9 present, the lambda runs once and the result is true.
     */
    fun updateMessages(messageIdList: List<Long>, updateMessage: (MessageBase) -> Unit): Boolean {
        val filteredList = totalMessagePreviewList.filter { messageIdList.contains(it.id) }
        return filteredList.isNotEmpty().apply {
            if (this) {
                filteredList.forEach { updateMessage.invoke(it) }
                update()
            }
        }
    }

    fun removeMessages(messageIdList: List<Long>) {
        // Unknown ids are ignored; update() runs in every case.
        totalMessagePreviewList.removeIf { messageIdList.contains(it.id) }
        update()
    }

    fun cancelScheduleSendMessages(messageIdList: List<Long>) {
        updateMessages(messageIdList) { message: MessageBase ->
            // draft mailbox
            message.mailboxId = MailboxInfo.DRAFTS_ID
            // The mailbox is set first, then the message converted; the update() inside
            // updateMessages then moves it from the schedule count to the draft count.
            message.convertScheduleToDraft()
        }
    }

    private fun update() {
        // All derived state below reads only this filtered list, never the hidden messages.
        messagePreviewList = totalMessagePreviewList.filter { displayInfo.displayMode.isMessageValidToShow(it) }

        isStarred = messagePreviewList.any { it.isStarred() }
        unreadCount = messagePreviewList.count { !it.isRead() }
        isWithAttachment = messagePreviewList.any { it.isWithAttachment() }
        isWithExpired = messagePreviewList.any { it.isExpired() }

        normalCount = messagePreviewList.count { !it.isNotDelivered }
        scheduleSendCount = messagePreviewList.count { it.isScheduleSend }
        draftCount = messagePreviewList.count { it.isDraft }
        subject = messagePreviewList.firstOrNull()?.subject

        // Earliest scheduled time, since that send happens next; 0 when nothing is scheduled.
        val scheduledArrivalTime = messagePreviewList.filter { it.isScheduleSend }
            .minOfOrNull { it.arrivalTime } ?: 0L
        scheduledTimeInfo = ArrivalTimeInfo(scheduledArrivalTime)

        val draftArrivalTime = messagePreviewList.filter { it.isDraft }
            .maxOfOrNull { it.arrivalTime } ?: 0L
        draftArrivalInfo = ArrivalTimeInfo(draftArrivalTime)

        val deliveredArrivalTime = messagePreviewList.filter { !it.isNotDelivered }
            .maxOfOrNull { it.arrivalTime }
        // Latest delivered time, falling back to the scheduled time. Delivered times 100 and 300
        // with a schedule at 500 give 300; no delivered messages and a schedule at 500 give 500;
        // neither gives 0.
        val arrivalTime = deliveredArrivalTime ?: scheduledArrivalTime
        arrivalTimeInfo = ArrivalTimeInfo(arrivalTime)

        // Latest sent time, otherwise the general arrival time above.
        val sentArrival = messagePreviewList.filter { it.isSent }
            .maxOfOrNull { it.arrivalTime } ?: arrivalTime
        sentArrivalInfo = ArrivalTimeInfo(sentArrival)

        if (deliveredArrivalTime != null) {
            arrivalTimeInfoForAISummary = ArrivalTimeInfo(deliveredArrivalTime)
        }
    }

    companion object {
        @JvmStatic
        fun generateInstanceForDataSource(dataSourceInfo: DataSourceInfo, messageThread: MessageThread): MessageThreadPreview {
            return generateInstance(dataSourceInfo.displayInfoForThreadPreview, messageThread)
        }

        fun generateInstanceForDataSource(
            dataSourceInfo: DataSourceInfo,
            threadInfo: BaseThreadInfo,
            messagePreviewList: List<MessagePreview>,
            labelList: Collection<Label>
        ): MessageThreadPreview {
            return MessageThreadPreview(
                threadInfo, labelList, dataSourceInfo.displayInfoForThreadPreview, messagePreviewList)
        }

        private fun generateInstance(displayInfo: DisplayInfo, thread: MessageThread): MessageThreadPreview {
            // Takes labels from the thread and includes its drafts along with the other messages.
            return MessageThreadPreview(thread, thread.labelList, displayInfo, thread.getAllMessageAndDraftList())
        }
    }
}
