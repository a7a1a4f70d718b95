/*
 * Resolves the local draft that a message is edited through: a local draft is used as is, while
 * any other message maps to the local draft found by a query. The result can then be turned into
 * thread info for that draft's thread.
 */
package com.zalvono.dsmail.model.composer

import android.content.Context
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.thread.BaseThreadInfo
import com.zalvono.dsmail.providers.message.MessageUtils

class LocalDraftInfo(
    val messageId: Long,
    val threadId: Long,
    val isMailMerge: Boolean,
) {
    companion object {
        fun computeFromMessage(context: Context, originalMessage: Message): LocalDraftInfo {
            // Non-draft messages always get false, even when their own mail merge flag is set.
            val isMailMerge = if (originalMessage.isDraft) originalMessage.isMailMerge else false

            if (originalMessage.isLocalDraft) {
                return LocalDraftInfo(
                    messageId = originalMessage.id,
                    threadId = originalMessage.threadId,
                    isMailMerge = isMailMerge,
                )
            } else {
                // The pair is read as message id first, then thread id.
                val draftPair = MessageUtils.queryUniqueLocalDraftMessageId(context = context)

                return LocalDraftInfo(
                    messageId = draftPair.first,
                    threadId = draftPair.second,
                    isMailMerge = isMailMerge,
                )
            }
        }

        fun LocalDraftInfo.toBaseThreadInfo(): BaseThreadInfo {
            return BaseThreadInfo.generateInstance(
                threadId,
                isMailMerge,
                0L,
            )
        }
    }
}
