/*
 * Holds the fields of a push event about a mail message: sender, message, thread and mailbox IDs,
 * subject, preview, two unread counts and two matched-criteria objects. The text getters turn a
 * null field into an empty string.
 */
package com.zalvono.dsmail.model.push.vos;

import android.text.TextUtils;

import javax.annotation.Nullable;

public class EventContentVo {

    private String sender;
    private long message_id;
    private long thread_id;
    private int mailbox_id;
    private String subject;
    private int unread_count;
    private String preview;
    private MatchedCriteriaVo matched_criteria;
    private MatchedCriteriaVo matched_criteria_by_message;

    private int unread_count_by_message;

    /**
     * Returns true only when sender is neither null nor empty. Subject and preview are not
     * checked.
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
     * When groupMode is true it returns unread_count, and when it is false it returns
     * unread_count_by_message. Both are ints and default to 0 when unset.
     */
    public int getUnreadCount(boolean groupMode) {
        return groupMode ? unread_count : unread_count_by_message;
    }

    public MatchedCriteriaVo getMatchedCriteria() {
        return matched_criteria;
    }

    /**
     * May return null. Unlike the string getters, no default value is supplied.
     */
    @Nullable
    public MatchedCriteriaVo getMatchedCriteriaByMessage() {
        return matched_criteria_by_message;
    }
}
