/*
 * Contract for a message that adds, to the identity and read/star interfaces, accessors for draft
 * state, mailbox, subject, sender, recipients, referTo link, timestamps and composition and draft
 * types.
 */
package com.zalvono.dsmail.model.data.message;

import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.DraftType;
import com.zalvono.dsmail.model.data.address.EmailAddress;

import java.util.Date;
import java.util.List;

public interface IfMessage extends IfMessageInfo, IfMessageStatus {

    /**
     * Separate from isDraft: ComposingMessage treats a draft that is not local as a remote draft
     * whose own id is the draft id.
     */
    boolean isLocalDraft();

    boolean isWithAttachment();

    boolean isDraft();

    int getType();

    /**
     * For a composing message this holds the original's id, or the referTo copied from a resumed
     * local draft.
     */
    long getReferTo();

    int getMailboxId();

    String getBodyPreview();

    void setBodyPreview(String pureText);

    void setType(int type);

    String getSubject();

    void setSubject(String subject);

    String getRfcMessageId();

    void setRfcMessageId(String rfcMessageId);

    EmailAddress getFrom();

    void setFrom(EmailAddress sender);

    void setMailboxId(int mailboxId);

    List<EmailAddress> getRecipients();

    void setRecipients(List<EmailAddress> recipients);

    void setReferTo(long referTo);

    long getLastModifiedTime();

    void setLastModifiedTime(long lastModifiedTime);

    boolean isDeleted();

    long getArrivalTime();

    void setArrivalTime(long arrivalTime);

    Date getArrivalDate();

    boolean isJunk();

    CompositionType getCompositionType();

    void setCompositionType(CompositionType compositionType);

    DraftType getDraftType();

    void setDraftType(DraftType draftType);
}
