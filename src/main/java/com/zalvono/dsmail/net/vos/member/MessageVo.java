package com.zalvono.dsmail.net.vos.member;

import com.zalvono.dsmail.model.data.DraftType;

import java.util.ArrayList;
import java.util.List;

public class MessageVo {
    private long    id;
    private String  rfc_message_id;
    private long    arrival_time;
    private long    last_modified;
    private boolean is_expired;
    private boolean replied;
    private boolean forwarded;
    private int     star;
    private boolean read;
    private boolean has_fail;
    private int     type;
    private long    reply_to;
    private long    thread_id;          // @json:optional;
    private int     mailbox_id;
    private int     draft_type;         // @json:optional;

    private String  from;
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;
    private List<String> rfc_reply_to;
    private String  subject;
    private MessageBodyVo body;
    private String body_preview;
    private MailMergeVo mail_merge;
    private List<AttachmentVo> attachment;

    {
        draft_type = DraftType.UNDEFINED.getCode();
    }

    /**
     * Get message ID
     * @return message ID
     */
    public long getId() {
        return id;
    }

    public String getRfcMessageId() {
        return rfc_message_id;
    }

    public long getArrivalTime() { return arrival_time; }

    public long getLastModifiedTime() {
        return last_modified;
    }

    public boolean isExpired() {
        return is_expired;
    }

    /**
     * If message is replied
     * @return true if the message is replied, false otherwise.
     */
    public boolean isReplied() {
        return replied;
    }

    /**
     * If message is forwarded
     * @return true if the message is forwarded, false otherwise.
     */
    public boolean isForwarded() {
        return forwarded;
    }

    /**
     * If message is starred
     * @return true if message is starred, false otherwise
     */
    public boolean isStarred() {
        // Only the value 1 counts as starred.
        return star == 1;
    }

    public boolean isRead() {
        return read;
    }

    public boolean hasFail() {
        return has_fail;
    }

    /**
     * Get message type
     * @return message type
     */
    public int getType() {
        return type;
    }

    /**
     * For replied and forwarded messages, ID of original mail
     * @return ID of original mail
     */
    public long getReplyTo() {
        return reply_to;
    }

    /**
     * Get mailbox ID
     * @return mailbox ID
     */
    public int getMailboxId() {
        return mailbox_id;
    }

    public int getDraftType() {
        return draft_type;
    }

    /**
     * Check to use thread_id or reply_to.
     * @param useThreadId whether to return thread_id
     * @return thread_id, or reply_to for type 1 messages with a reply_to, otherwise the message ID
     */
    public long getThreadId(boolean useThreadId) {
        if( useThreadId ) {
            return thread_id;
        }
        else {
            if (type == 1 && reply_to != 0) {
                return reply_to;
            }
            return id;
        }
    }

    /**
     * Get sender name, possibly null
     * @return sender name
     */
    public String getFrom() {
        return from;
    }

    /**
     * Get recipients got 'To' list
     * @return 'To' list
     */
    public List<String> getTo() {
        // Returned as is and may be null. Unlike getRfcReplyTo, there is no empty-list fallback
        // here.
        return to;
    }

    /**
     * Get recipients got 'Cc' list. Possibly null
     * @return 'Cc' list, possibly null
     */
    public List<String> getCc() {
        return cc;
    }

    /**
     * Get recipients got 'Bcc' list. Possibly null
     * @return 'Bcc' list, possibly null
     */
    public List<String> getBcc() {
        return bcc;
    }

    /**
     * Get rfc reply to list. Possibly empty.
     * @return rfc reply to list, possibly empty
     */
    public List<String> getRfcReplyTo() {
        // Never null. A missing list gives a new empty list each call, so additions made to it are
        // not kept in this object.
        return rfc_reply_to == null ? new ArrayList<String>() : rfc_reply_to;
    }

    /**
     * Get subject of mail, possibly null.
     * @return subject of mail, possibly null
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Get message body
     * @return message body
     */
    public MessageBodyVo getBody() {
        // Returned as is and may be null when no body was sent.
        return body;
    }

    public String getBodyPreview() {
        return body_preview;
    }

    /**
     * Get message attachment list, possibly null.
     * @return message attachment list, possibly null
     */
    public List<AttachmentVo> getAttachment() {
        return attachment;
    }

    /**
     * Get mail merge info, possibly null.
     * @return mail merge info, possibly null
     */
    public MailMergeVo getMailMergeInfo() {
        return mail_merge;
    }
}
