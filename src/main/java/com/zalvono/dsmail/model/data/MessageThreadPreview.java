/*
 * Summarises a conversation for a list row, built only through static factories from a
 * MessageThread or from a raw list of previews plus labels. The display mode comes from
 * DataSourceInfo. setDisplayModeAndTotalMessageList stores the raw previews, merges duplicates by
 * RFC message id through MessageUtils, and then calls update. update filters the merged list by
 * display mode and derives counts, star, unread and attachment flags, arrival time, sender,
 * preview text and subject. Three lists are kept: unmerged input, merged total, and the visible
 * subset, and all derived fields describe only the visible subset. update is public, so callers
 * can recompute after changing flags on the contained previews.
 */
package com.zalvono.dsmail.model.data;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.providers.util.MessageUtils;
import com.zalvono.dsmail.util.DateUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MessageThreadPreview {
  private long mId;
  private String mSubject;
  private EmailAddress mFrom;
  private String mPreview;
  /**
   * Attachment flag, derived in update from the visible messages.
   */
  private boolean mIsWitchAttachment;
  private boolean mIsImportant;
  private boolean mIsStarred;
  private int mUnreadCount;
  private int mMessageCount;
  private int mDraftCount;
  private long mArrivalTime;
  private Date mArrivalDate;
  private long mLastModifiedTime;

  private List<Label> mLabelList = new ArrayList<Label>();
  /**
   * The visible subset, replaced with a new list on each update. Every factory path runs update,
   * so this is non-null once a factory returns.
   */
  private List<MessagePreview> mMessagePreviewList;

  private List<MessagePreview> mUnmergedMessagePreviewList = new ArrayList<MessagePreview>();
  private List<MessagePreview> mTotalMessagePreviewList = new ArrayList<MessagePreview>();
  private DisplayMode mDisplayMode = DisplayMode.All;

  /**
   * Private, so instances come only from the factories, which always set labels, importance and
   * the message list.
   */
  private MessageThreadPreview(long id, long lastModifiedTime) {
    setId(id);
    setLastModifiedTime(lastModifiedTime);
  }

  private static MessageThreadPreview generateInstance(DisplayMode displayMode, MessageThread messageThread) {
    MessageThreadPreview conversationPreview = new MessageThreadPreview(messageThread.getId(), messageThread.getLastModified());

    conversationPreview.setLabelList(messageThread.getLabelList());
    conversationPreview.setImportant(messageThread.isImportant());
    // Messages come first and drafts after, as given by getAllMessageAndDraftList.
    conversationPreview.setDisplayModeAndTotalMessageList(displayMode, messageThread.getAllMessageAndDraftList());

    return conversationPreview;
  }

  public static MessageThreadPreview generateInstanceForDataSource(DataSourceInfo dataSourceInfo,
      long id, List<MessagePreview> messagePreviewList, List<Label> labelList, boolean isImportant,
      long lastModifiedTime) {
    MessageThreadPreview conversationPreview = new MessageThreadPreview(id, lastModifiedTime);
    // The data source decides the mode, which controls which mailboxes' messages stay visible.
    DisplayMode displayMode = dataSourceInfo.getDisplayModeForMessageThreadPreview();

    conversationPreview.setLabelList(labelList);
    conversationPreview.setImportant(isImportant);
    conversationPreview.setDisplayModeAndTotalMessageList(displayMode, messagePreviewList);

    return conversationPreview;
  }

  public static MessageThreadPreview generateInstanceForDataSource(DataSourceInfo dataSourceInfo, MessageThread messageThread) {
    return generateInstance(dataSourceInfo.getDisplayModeForMessageThreadPreview(), messageThread);
  }

  @SuppressWarnings("unused")
  private DisplayMode getDisplayMode() {
    return mDisplayMode;
  }

  private void setId(long id) {
    mId = id;
  }

  public long getId() {
    return mId;
  }

  public String getSubject() {
    return mSubject;
  }

  public EmailAddress getFrom() {
    return mFrom;
  }

  public String getPreview() {
    return mPreview;
  }

  public boolean isWithDraft() {
    return getDraftCount() > 0;
  }

  public boolean isLocalDraft() {
    // A negative thread id marks a conversation that exists only locally.
    return getId() < 0;
  }

  public boolean isStarred() {
    return mIsStarred;
  }

  public int getUnreadCount() {
    return mUnreadCount;
  }

  public int getTotalCount() {
    // Counts only visible messages; 3 non-draft and 1 draft visible give 4.
    return mMessageCount + mDraftCount;
  }

  public int getMessageCount() {
    return mMessageCount;
  }

  public int getDraftCount() {
    return mDraftCount;
  }

  public long getArrivalTime() {
    return mArrivalTime;
  }

  public Date getArrivalDate() {
    return mArrivalDate;
  }

  public void setSubject(String subject) {
    mSubject = subject;
  }

  public void setFrom(EmailAddress from) {
    mFrom = from;
  }

  public boolean isWithUnread() {
    return mUnreadCount > 0;
  }

  private void setArrivalTime(long arrivalTime) {
    mArrivalTime = arrivalTime;
    mArrivalDate = DateUtilities.convertTimestampToDate(arrivalTime);
  }

  public boolean isWitchAttachment() {
    return mIsWitchAttachment;
  }

  public long getLastModifiedTime() {
    return mLastModifiedTime;
  }

  private void setLastModifiedTime(long lastModifiedTime) {
    mLastModifiedTime = lastModifiedTime;
  }

  private void setDisplayModeAndTotalMessageList(DisplayMode displayMode, Collection<MessagePreview> messagePreviewList) {
    // The clear and refill happen under the list's own lock.
    synchronized (mUnmergedMessagePreviewList) {
      mUnmergedMessagePreviewList.clear();
      mUnmergedMessagePreviewList.addAll(messagePreviewList);
    }

    // The merge receives every raw preview together with the display mode; its result becomes the
    // total list that update filters.
    List<MessagePreview> mergedMessagePreviewList = MessageUtils.mergeMessagePreviewByRfcMessageId(
        mUnmergedMessagePreviewList, displayMode);

    mDisplayMode = displayMode;
    mTotalMessagePreviewList.clear();
    mTotalMessagePreviewList.addAll(mergedMessagePreviewList);

    // Must run after the total list changes, otherwise the visible list and derived fields would
    // describe the old messages.
    update();
  }

  public List<? extends MessageBase> getUnmergedMessageList() {
    // These return live internal lists rather than copies.
    return mUnmergedMessagePreviewList;
  }

  public List<? extends MessageBase> getTotalMessageList() {
    return mTotalMessagePreviewList;
  }

  public List<? extends MessageBase> getMessageList() {
    return mMessagePreviewList;
  }

  public List<? extends MessageBase> getDraftPreviewList() {
    List<MessagePreview> list = new ArrayList<MessagePreview>();

    // Drafts are taken from the visible list only, so drafts hidden by the display mode are left
    // out.
    for (MessagePreview messagePreview : mMessagePreviewList) {
      if (messagePreview.isDraft()) {
        list.add(messagePreview);
      }
    }

    return list;
  }

  /**
   * For visible [A, draft B, C, draft D] this returns C; for [draft D1, draft D2] it returns D2;
   * for an empty list it returns null.
   */
  public MessageBase getLastNonDraftMessageIfPossible() {
    List<? extends MessageBase> messageBaseList = getMessageList();
    MessageBase lastNonDraft = null;

    // Get the last non-draft message in the list.
    for (MessageBase messageBase : messageBaseList) {
      if (!messageBase.isDraft()) {
        lastNonDraft = messageBase;
      }
    }

    // If there are only draft messages, get the last one as the alternative.
    if (lastNonDraft == null && messageBaseList.size() > 0) {
      lastNonDraft = messageBaseList.get(messageBaseList.size() - 1);
    }

    return lastNonDraft;
  }

  public List<Label> getLabelList() {
    return mLabelList;
  }

  public void setLabelList(List<Label> labelList) {
    mLabelList.clear();

    if (labelList != null) {
      mLabelList.addAll(labelList);
    }
  }

  public boolean isImportant() {
    return mIsImportant;
  }

  public void setImportant(boolean isImportant) {
    mIsImportant = isImportant;
  }

  public void update() {
    // The filter is rebuilt from the total list on each call, so changing a preview's mailbox and
    // calling update again shows or hides it.
    mMessagePreviewList = new ArrayList<MessagePreview>(Collections2.filter(mTotalMessagePreviewList,
        new Predicate<MessagePreview>() {
          @Override
          public boolean apply(MessagePreview messagePreview) {
            return mDisplayMode.isMessageValidToShow(messagePreview);
          }
        }));

    boolean isWithStarred = false;
    boolean isWithAttachment = false;
    MessagePreview firstUnread = null;
    MessagePreview latestStarred = null;
    MessagePreview latestDraft = null;
    long maxArrivalTime = 0;
    int unreadCount = 0;
    int messageCount = 0;
    int draftCount = 0;

    for (MessagePreview messagePreview : mMessagePreviewList) {
      // Set the unread message.
      if (!messagePreview.isRead()) {
        // Keeps the first unread message in list order while still counting every unread one.
        if (firstUnread == null) {
          firstUnread = messagePreview;
        }

        unreadCount++;
      }

      // Set the starred message.
      if (messagePreview.isStarred()) {
        isWithStarred = true;
        // Overwritten on each match, so this ends as the last starred message in list order.
        latestStarred = messagePreview;
      }

      // Set the draft count.
      if (messagePreview.isDraft()) {
        latestDraft = messagePreview;
        draftCount++;
      } else {
        messageCount++;
      }

      if (messagePreview.isWithAttachment()) {
        isWithAttachment = true;
      }

      // Only non-drafts set the thread's arrival time.
      if (!messagePreview.isDraft() && messagePreview.getArrivalTime() > maxArrivalTime) {
        maxArrivalTime = messagePreview.getArrivalTime();
      }
    }

    MessagePreview messagePreviewToUse;

    mIsStarred = isWithStarred;
    mUnreadCount = unreadCount;
    mIsWitchAttachment = isWithAttachment;
    mMessageCount = messageCount;
    mDraftCount = draftCount;

    // If no non-draft has a positive time, for example when only drafts are visible, the last
    // visible item's time is used instead, even when it is not the largest: drafts [500, 400] give
    // 400.
    if (maxArrivalTime == 0 && mMessagePreviewList.size() > 0) {
      maxArrivalTime = mMessagePreviewList.get(mMessagePreviewList.size() - 1).getArrivalTime();
    }

    setArrivalTime(maxArrivalTime);

    // Priority: Unread > Starred > Draft > last message
    if (firstUnread != null) {
      // For example, with nothing unread and one starred message, the row shows that message's
      // sender and preview.
      messagePreviewToUse = firstUnread;
    } else if (latestStarred != null) {
      messagePreviewToUse = latestStarred;
    } else if (latestDraft != null) {
      messagePreviewToUse = latestDraft;
    } else if (mMessagePreviewList.size() > 0) {
      messagePreviewToUse = mMessagePreviewList.get(mMessagePreviewList.size() - 1);
    } else {
      messagePreviewToUse = null;
    }

    // When nothing is visible, mFrom and mPreview keep whatever they held before.
    if (messagePreviewToUse != null) {
      mFrom = messagePreviewToUse.getFrom();
      mPreview = messagePreviewToUse.getBodyPreview();
    }

    if (mMessagePreviewList.size() > 0) {
      // The subject always comes from the first visible message, not from the one chosen for
      // sender and preview.
      mSubject = mMessagePreviewList.get(0).getSubject();
    }
  }

  /**
   * Decides which messages a conversation shows, based on whether each one sits in trash, in junk,
   * or in any other mailbox.
   */
  public enum DisplayMode {
    All, Normal, Deleted, Junk, Sent;

    public boolean isToShowTrash() {
      return this == All || this == Deleted;
    }

    public boolean isToShowJunk() {
      return this == All || this == Junk;
    }

    public boolean isToShowNonTrashOrJunk() {
      return this == All || this == Normal || this == Sent;
    }

    public boolean isForSent() {
      return this == Sent;
    }

    /**
     * Trash is checked before junk. Deleted shows only trash, Junk only junk, Normal and Sent only
     * the remaining mailboxes, and All shows everything.
     */
    public boolean isMessageValidToShow(MessagePreview messagePreview) {
      if (messagePreview.isDeleted()) {
        return isToShowTrash();
      } else if (messagePreview.isJunk()) {
        return isToShowJunk();
      } else {
        return isToShowNonTrashOrJunk();
      }
    }
  }
}
