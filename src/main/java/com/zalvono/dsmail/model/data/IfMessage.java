/*
 * Combines the message info and status interfaces and their holder interfaces, and adds accessors
 * for mailbox, type, subject, sender, timestamps, deleted/attachment/junk/draft flags, labels,
 * body preview, RFC message id, a reference id and composition type. Arrival and last-modified
 * times are exposed both as long values and as Date objects.
 */
package com.zalvono.dsmail.model.data;

import java.util.Date;
import java.util.List;

public interface IfMessage extends
                        IfMessageInfo, IfMessageStatus,
                        IfMessageInfoHolder, IfMessageStatusHolder
{
    int getMailboxId();
    int getType();
    String getSubject();
    EmailAddress getFrom();
    long getArrivalTime();
    Date getArrivalDate();
    long getLastModifiedTime();
    Date getLastModifiedDate();

    boolean isDeleted();
    boolean isWithAttachment();
    boolean isJunk();
    boolean isDraft();
    boolean isLocalDraft();

    List<Label> getLabelList();

    String getBodyPreview();

    String getRfcMessageId();
    long getReferTo();
    CompositionType getCompositionType();

    void setMailboxId(int mailboxId);
    void setType(int type);
    void setSubject(String subject);
    void setFrom(EmailAddress from);
    void setArrivalTime(long arrivalTime);
    void setLastModifiedTime(long lastModifiedTime);
    void setLabelList(List<Label> labelList);
    void setBodyPreview(String bodyPreview);
    void setRfcMessageId(String rfcMessageId);
    void setReferTo(long referTo);
    void setCompositionType(CompositionType compositionType);
}
