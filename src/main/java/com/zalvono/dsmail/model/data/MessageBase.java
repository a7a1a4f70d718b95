/*
 * Abstract base for every message model, holding the fields shared by full messages and previews:
 * ids, mailbox, sender, subject, body preview, timestamps, message type, reply link, read and star
 * flags, labels, and a list of related messages. It implements IfMessage, and getMessageInfo and
 * getMessageStatus both return this same object, so one instance serves every view of a message.
 * Each timestamp is stored twice, as a raw long and as a Date derived in its setter, so the two
 * always change together. Mailbox and id values are interpreted here: a negative id means a local
 * draft, and the trash or junk mailbox id makes a message deleted or junk.
 */
package com.zalvono.dsmail.model.data;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.util.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MessageBase implements IfMessage {
  /**
   * A negative value marks a message that exists only locally as a draft (see isLocalDraft).
   */
  private long mId;
  private long mThreadId;
  /**
   * Starts as an empty string, so getRfcMessageId returns non-null until a caller sets null.
   */
  private String mRfcMessageId = "";

  private int mMailboxId;
  private EmailAddress mFrom;
  private String mSubject;
  private String mBodyPreview;
  private long mArrivalTime;
  /**
   * Only written by setArrivalTime, which keeps it in step with mArrivalTime.
   */
  private Date mArrivalDate;
  private long mLastModifiedTime;
  private Date mLastModifiedDate;

  /**
   * Holds one of the private MESSAGE_TYPE_* constants at the end of the class, but setType accepts
   * any int.
   */
  private int mType = MESSAGE_TYPE_NORMAL;
  private CompositionType mCompositionType = CompositionType.None;
  private long mReferTo;
  private boolean mIsReferToDraft = false;
  /**
   * The list object itself is never replaced; setRelativeMessageList refills it, so a reference
   * from getRelativeMessageList stays live.
   */
  private List<MessageBase> mRelativeMessageList = new ArrayList<MessageBase>();

  private boolean mIsStarred;
  private boolean mIsRead;
  private List<Label> mLabelList = new ArrayList<Label>();

  @Override
  public final void setId(long id) {
    mId = id;
  }

  @Override
  public final long getId() {
    return mId;
  }

  @Override
  public final boolean isLocalDraft() {
    // An id of -5 gives true, while 0 or any positive server id gives false.
    return mId < 0;
  }

  @Override
  public final void setThreadId(long tid) {
    mThreadId = tid;
  }

  @Override
  public final long getThreadId() {
    return mThreadId;
  }

  @Override
  public final void setMailboxId(int mailboxId) {
    mMailboxId = mailboxId;
  }

  @Override
  public final int getMailboxId() {
    return mMailboxId;
  }

  @Override
  public final boolean isDeleted() {
    // A message counts as deleted only while its mailbox id equals the trash mailbox id; moving it
    // out clears this without any separate flag.
    return getMailboxId() == MailboxInfo.TRASH.getId();
  }

  @Override
  public final boolean isJunk() {
    return getMailboxId() == MailboxInfo.JUNK.getId();
  }

  @Override
  public final void setRfcMessageId(String rfcMessageId) {
    mRfcMessageId = rfcMessageId;
  }

  @Override
  public final String getRfcMessageId() {
    return mRfcMessageId;
  }

  @Override
  public void setType(int type) {
    mType = type;
  }

  protected final void setTypeAsDraft() {
    mType = MESSAGE_TYPE_DRAFT;
  }

  protected final void setTypeAsNormal() {
    mType = MESSAGE_TYPE_NORMAL;
  }

  protected final void setTypeAsSent() {
    mType = MESSAGE_TYPE_SENT;
  }

  @Override
  public final int getType() {
    return mType;
  }

  public final boolean isNormal() {
    return mType == MESSAGE_TYPE_NORMAL;
  }

  @Override
  public final boolean isDraft() {
    return mType == MESSAGE_TYPE_DRAFT;
  }

  protected final boolean isSent() {
    return mType == MESSAGE_TYPE_SENT;
  }

  @Override
  public final void setCompositionType(CompositionType compositionType) {
    mCompositionType = compositionType;
  }

  @Override
  public final CompositionType getCompositionType() {
    return mCompositionType;
  }

  @Override
  public final void setReferTo(long referTo) {
    mReferTo = referTo;
  }

  @Override
  public final long getReferTo() {
    return mReferTo;
  }

  public final void setIsReferToDraft(boolean isReferToDraft) {
    mIsReferToDraft = isReferToDraft;
  }

  public final boolean isReferToDraft() {
    return mIsReferToDraft;
  }

  @Override
  public final void setStarred(boolean isStarred) {
    mIsStarred = isStarred;
  }

  @Override
  public final boolean isStarred() {
    return mIsStarred;
  }

  @Override
  public final void setRead(boolean isRead) {
    mIsRead = isRead;
  }

  @Override
  public final boolean isRead() {
    return mIsRead;
  }

  @Override
  public final void setArrivalTime(long arrivalTime) {
    mArrivalTime = arrivalTime;
    // The Date is recomputed on every call, so getArrivalDate never lags behind getArrivalTime.
    mArrivalDate = DateUtilities.convertTimestampToDate(mArrivalTime);
  }

  @Override
  public final void setLastModifiedTime(long lastModifiedTime) {
    mLastModifiedTime = lastModifiedTime;
    mLastModifiedDate = DateUtilities.convertTimestampToDate(mLastModifiedTime);
  }

  public void setRelativeMessageList(List<? extends MessageBase> messageBaseList) {
    // Clearing before the null check means passing null leaves an empty list, never a null one.
    mRelativeMessageList.clear();

    if (messageBaseList != null) {
      mRelativeMessageList.addAll(messageBaseList);
    }
  }

  @Override
  public final long getArrivalTime() {
    return mArrivalTime;
  }

  @Override
  public final Date getArrivalDate() {
    return mArrivalDate;
  }

  @Override
  public final long getLastModifiedTime() {
    return mLastModifiedTime;
  }

  @Override
  public final Date getLastModifiedDate() {
    return mLastModifiedDate;
  }

  @Override
  public String getSubject() {
    return mSubject;
  }

  @Override
  public void setSubject(String subject) {
    mSubject = subject;
  }

  @Override
  public String getBodyPreview() {
    return mBodyPreview;
  }

  @Override
  public void setBodyPreview(String bodyPreview) {
    mBodyPreview = bodyPreview;
  }

  @Override
  public EmailAddress getFrom() {
    return mFrom;
  }

  @Override
  public void setFrom(EmailAddress from) {
    mFrom = from;
  }

  @Override
  public List<Label> getLabelList() {
    // Returns the internal list, so callers that modify it change this message's labels directly.
    return mLabelList;
  }

  @Override
  public void setLabelList(List<Label> labelList) {
    mLabelList.clear();

    if (labelList != null) {
      mLabelList.addAll(labelList);
    }
  }

  public List<MessageBase> getRelativeMessageList() {
    return mRelativeMessageList;
  }

  public final List<MessageBase> getAllMessageList() {
    List<MessageBase> list = new ArrayList<MessageBase>();

    // This message always comes first, followed by the related messages in their stored order;
    // with two related messages the result has three entries and index 0 is this.
    list.add(this);
    list.addAll(getRelativeMessageList());

    return list;
  }

  public final List<Long> getAllIdList() {
    // Ids come out in the same order as getAllMessageList. They are copied into a new ArrayList
    // because Collections2.transform returns a lazy view.
    return new ArrayList<Long>(
        Collections2.transform(getAllMessageList(), new Function<MessageBase, Long>() {
          @Override
          public Long apply(MessageBase messageBase) {
            return messageBase.getId();
          }
        }));
  }

  @Override
  public IfMessageInfo getMessageInfo() {
    return this;
  }

  @Override
  public IfMessageStatus getMessageStatus() {
    return this;
  }

  private static final int MESSAGE_TYPE_NORMAL = 0;
  private static final int MESSAGE_TYPE_DRAFT = 1;
  private static final int MESSAGE_TYPE_SENT = 2;
}
