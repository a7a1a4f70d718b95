/*
 * Concrete message used for list and thread displays, built from a network value object, from a
 * full Message, or from just its ids, and adding an attachment flag to the shared fields of
 * MessageBase.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.net.vos.MessagePreviewVo;

public class MessagePreview extends MessageBase {
  private boolean mIsWithAttachment;

  /**
   * The sender string is parsed with EmailAddress.fromAllDescription. The reply-to id becomes
   * referTo, and the composition type is left at its default None because the value object does
   * not supply one.
   */
  public MessagePreview(MessagePreviewVo vo) {
    setId(vo.getId());
    setRfcMessageId(vo.getRfcMessageId());
    setThreadId(vo.getThreadId());
    setMailboxId(vo.getMailboxId());
    setFrom(EmailAddress.fromAllDescription(vo.getFrom()));
    setSubject(vo.getSubject());
    setBodyPreview(vo.getBodyPreview());
    setArrivalTime(vo.getArrivalTime());
    setLastModifiedTime(vo.getLastModifiedTime());
    setType(vo.getType());
    setReferTo(vo.getReplyTo());
    setStarred(vo.isStarred());
    setRead(vo.isRead());
    setIsWithAttachment(vo.isWithAttachment());
  }

  /**
   * Unlike the value-object constructor, this one also copies the composition type, and it takes
   * the sender directly from message.getFrom() without parsing.
   */
  public MessagePreview(Message message) {
    setId(message.getId());
    setRfcMessageId(message.getRfcMessageId());
    setThreadId(message.getThreadId());
    setMailboxId(message.getMailboxId());
    setFrom(message.getFrom());
    setSubject(message.getSubject());
    setBodyPreview(message.getBodyPreview());
    setArrivalTime(message.getArrivalTime());
    setLastModifiedTime(message.getLastModifiedTime());
    setType(message.getType());
    setCompositionType(message.getCompositionType());
    setReferTo(message.getReferTo());
    setStarred(message.isStarred());
    setRead(message.isRead());
    setIsWithAttachment(message.isWithAttachment());
  }

  /**
   * Sets only the three ids; every other field keeps its default (normal type, unread, unstarred,
   * no attachment, empty lists).
   */
  public MessagePreview(long id, String rfcId, long tid) {
    setId(id);
    setRfcMessageId(rfcId);
    setThreadId(tid);
  }

  @Override
  public boolean isWithAttachment() {
    return mIsWithAttachment;
  }

  public void setIsWithAttachment(boolean isWithAttachment) {
    mIsWithAttachment = isWithAttachment;
  }
}
