/*
 * Summarizes one message: ids, mailbox, sender, subject, times, preview text, read state,
 * attachment names, type, star and reply-to id. Apart from the two derived flags, each getter
 * returns its field as stored, so unset strings and lists come back null. It carries only
 * attachment names as strings, whereas MessageVo holds AttachmentVo objects and the full body.
 */
package com.zalvono.dsmail.net.vos;

import java.util.List;

public class MessagePreviewVo {

    private long id;
    private String rfc_message_id;
    private long thread_id;
    private int mailbox_id;
    private String from;
    private String email;
    private String subject;
    private long arrival_time;
    private long last_modified;
    private String body_preview;
    private boolean read;
    private List<String> attachment;
    private int type;
    private int star;
    private long reply_to;

    @SuppressWarnings({"RefusedBequest"})
    public long getId() {
        return id;
    }

    public String getRfcMessageId() {
        return rfc_message_id;
    }

    @SuppressWarnings({"RefusedBequest"})
    public long getThreadId() {
        return thread_id;
    }

    @SuppressWarnings({"RefusedBequest", "RedundantSuppression"})
    public int getMailboxId() {
        return mailbox_id;
    }

    public String getFrom() {
        return from;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }

    public String getBodyPreview() {
        return body_preview;
    }

    public List<String> getAttachmentNameList() {
        // Can return null when no attachment list is set; isWithAttachment is the null-safe check.
        return attachment;
    }

    @SuppressWarnings({"RefusedBequest", "RedundantSuppression"})
    public long getArrivalTime() {
        return arrival_time;
    }

    public long getLastModifiedTime() {
        return last_modified;
    }

    public int getType() {
        return type;
    }

    public long getReplyTo() {
        return reply_to;
    }

    public boolean isStarred() {
        // Only the value 1 counts as starred, so 0, 2 or any other value gives false.
        return star == 1;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isWithAttachment() {
        // False for a null list and for an empty one, true once the list holds at least one name.
        return attachment != null && attachment.size() > 0;
    }
}
