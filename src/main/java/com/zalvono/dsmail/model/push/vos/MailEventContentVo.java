/*
 * Carries the mail details of a push event; the sender, subject and preview getters turn a null
 * field into an empty string.
 */
package com.zalvono.dsmail.model.push.vos;

import android.text.TextUtils;

import javax.annotation.Nullable;

public class MailEventContentVo {
    @Nullable private String sender;
    private long thread_id;
    private long message_id;
    private int mailbox_id;
    @Nullable private String subject;
    @Nullable private String preview;
    private int unread_count;
    private int unread_count_by_message;
    private MatchedCriteriaVo matched_criteria;
    @Nullable private MatchedCriteriaVo matched_criteria_by_message;
    /**
     * Plain content counts as present only when the sender is non-null and non-empty; a payload
     * without a sender gives false even if a subject is set.
     */
    public boolean isWithPlainContent() {
        return !TextUtils.isEmpty(sender);
    }

    public String getSender() {
        return sender != null ? sender : "";
    }

    public long getMessageId() {
        return message_id;
    }

    public long getThreadId() {
        return thread_id;
    }

    public int getMailboxId() {
        return mailbox_id;
    }

    public String getSubject() {
        return subject != null ? subject : "";
    }

    public String getPreview() {
        return preview != null ? preview : "";
    }

    /**
     * Chooses between the two counters: true returns unread_count and false returns
     * unread_count_by_message. For example, with 3 and 5 stored, getUnreadCount(false) gives 5.
     */
    public int getUnreadCount(boolean isForThread) {
        return isForThread ? unread_count : unread_count_by_message;
    }

    public MatchedCriteriaVo getMatchedCriteria() {
        return matched_criteria;
    }

    @Nullable
    public MatchedCriteriaVo getMatchedCriteriaByMessage() {
        return matched_criteria_by_message;
    }
}
