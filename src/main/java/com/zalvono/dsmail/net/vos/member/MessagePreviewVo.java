package com.zalvono.dsmail.net.vos.member;

import java.util.Collections;
import java.util.List;

public class MessagePreviewVo {
    private long    id;
    private String  rfc_message_id;
    private String  from;
    private String  subject;
    private List<String> recipients;
    private String body_preview;
    private long    arrival_time;
    private long    last_modified;
    private long    reply_to;
    /**
     * Optional, so it stays 0 when absent.
     */
    private long    thread_id;      // @json:optional;
    private int     mailbox_id;
    private boolean replied;
    private boolean forwarded;
    private int     star;
    private int     type;
    private boolean is_expired;
    private boolean read;
    private List<String> attachment;
    
    /**
     * Get message ID
     * @return message ID
     */
    public long getId() {
        return id;
    }

    /**
     * Get the original ID of message.
     * @return the original ID of message.
     */
    public String getRfcMessageId() {
        return rfc_message_id;
    }

    /**
     * Check to use thread_id or reply_to.
     * @param useThreadId whether to return thread_id
     * @return thread_id, or reply_to for type 1 messages with a reply_to, otherwise the message ID
     */
    public long getThreadIdForDb(boolean useThreadId) {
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
     * Get mailbox ID
     * @return mailbox ID
     */
    public int getMailboxId() {
        return mailbox_id;
    }

    /**
     * Get sender name
     * @return sender name
     */
    public String getFrom() {
        return from;
    }

    /**
     * Get the subject of message
     * @return the subject of message
     */
    public String getSubject() {
        return subject;
    }

    public String getBodyPreview() {
        return body_preview;
    }

    /**
     * Get arrival time, seconds since epoch time
     * @return arrival time
     */
    public long getArrivalTime() {
        return arrival_time;
    }

    public long getLastModifiedTime() {
        return last_modified;
    }

    public boolean isExpired() {
        return is_expired;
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
       // Only the value 1 counts as starred; any other value reads as not starred.
       return star == 1;
    }
    
    public boolean isRead() {
        return read;
    }

    public boolean isWithAttachment() {
        // A missing list and an empty list both mean no attachment.
        return attachment != null && attachment.size() > 0;
    }

    public List<String> getRecipients() {
        // Never null. Missing recipients give a shared immutable empty list, so callers must not
        // add to it.
        return recipients != null ? recipients : Collections.<String>emptyList();
    }
}
