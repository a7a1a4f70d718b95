/*
 * Holds a full message: the same fields as the preview, plus the body, attachment objects, a
 * failure flag and the to, cc and bcc recipient lists. Getters return fields unchanged, so the
 * body and the list fields are null when unset. isStarred is the only getter that derives its
 * value.
 */
package com.zalvono.dsmail.net.vos;

import java.util.List;

public class MessageVo {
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
    private MessageBodyVo body;
    private boolean read;
    /**
     * AttachmentVo is resolved from this package, since no import names it.
     */
    private List<AttachmentVo> attachment;
    private int type;
    private int star;
    private long reply_to;
    private boolean has_fail;
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;

    public long getId() {
        return id;
    }

    public String getRfcMessageId() {
        return rfc_message_id;
    }

    public long getArrivalTime() {
        return arrival_time;
    }

    public long getLastModifiedTime() {
        return last_modified;
    }

    public boolean isStarred() {
        // Same rule as the preview type: only star == 1 counts as starred.
        return star == 1;
    }

    public boolean isRead() {
        return read;
    }

    public boolean hasFail() {
        return has_fail;
    }

    public int getType() {
        return type;
    }

    public long getReplyTo() {
        return reply_to;
    }

    public int getMailboxId() {
        return mailbox_id;
    }

    public long getThreadId() {
        return thread_id;
    }

    public String getFrom() {
        return from;
    }

    public List<String> getTo() {
        // The recipient lists, like the attachment list, are returned as stored and may be null.
        return to;
    }

    public List<String> getCc() {
        return cc;
    }

    public List<String> getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public MessageBodyVo getBody() {
        return body;
    }

    public String getBodyPreview() {
        return body_preview;
    }

    public List<AttachmentVo> getAttachment() {
        return attachment;
    }
}
