package com.zalvono.dsmail.model.push.record

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.util.loginlogout.LoginDataUtil.LoginDataConnectionType

/**
 * A mail pairing also keeps the mailbox view mode of the account and the unread count last pushed
 * for it, which the account list shows as a badge.
 */
class MailPushRecord(
    recordHash: Int,
    dsId: String,
    dsAccountId: String,
    snsSite: String,
    dsToken: String,
    connectionType: LoginDataConnectionType,
    var useConversationMode: Boolean,
    var unreadCount: Int? = null,
) : BasePushRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType)

/**
 * The mail package's records. They keep the unprefixed preference keys that mail records have
 * always used.
 */
class MailPushRecordManager(context: Context) : BasePushRecordManager<MailPushRecord>(
    context,
    recordMapType = object : TypeToken<HashMap<Int, MailPushRecord>>() {}.type,
) {

    fun addRecord(
        recordHash: Int,
        dsId: String,
        dsAccountId: String,
        snsSite: String,
        dsToken: String,
        connectionType: LoginDataConnectionType,
        useConversationMode: Boolean,
    ) {
        addRecord(recordHash, MailPushRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType, useConversationMode))
    }

    /**
     * The server counts unread mails per view mode, so only the account's records in that mode
     * take the count.
     */
    fun setUnreadCount(dsAccountId: String, useConversationMode: Boolean, count: Int) {
        updateRecordOfAccount({ dsAccountId }) { record ->
            if (record.useConversationMode == useConversationMode) {
                record.unreadCount = count
            }
        }
    }

    /**
     * Null when the record is unknown, not active, or no count has been pushed yet.
     */
    fun getUnreadCount(recordHash: Int): Int? = synchronized(recordMap) {
        recordMap[recordHash]?.takeIf { it.status == PushRecordStatus.ACTIVE }?.unreadCount
    }

    /**
     * A count pushed for the other mode no longer applies, so it is dropped.
     */
    fun setConversationMode(recordHash: Int, useConversationMode: Boolean) {
        synchronized(recordMap) {
            val record = recordMap[recordHash] ?: return
            if (record.useConversationMode == useConversationMode) return
            record.useConversationMode = useConversationMode
            record.unreadCount = null
        }

        save()
    }
}
