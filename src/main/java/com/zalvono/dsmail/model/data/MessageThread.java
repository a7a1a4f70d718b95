/*
 * Builds a conversation model from a ThreadVo returned by the network layer. The constructor
 * copies the scalar fields, turns each message and draft value object into a MessagePreview in its
 * own list, and converts labels to Label objects. While filling both lists it tracks the earliest
 * and latest arrival time. Subject, sender and preview text are not taken from the value object;
 * they stay null until their setters are called.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.net.vos.LabelVo;
import com.zalvono.dsmail.net.vos.MessagePreviewVo;
import com.zalvono.dsmail.net.vos.ThreadVo;

import java.util.ArrayList;
import java.util.List;

public class MessageThread {
  private long mId;
  private long mLastModified;
  /**
   * The start values make the first compared time always win; with no messages and no drafts, max
   * stays 0 and min stays Long.MAX_VALUE.
   */
  private long mMaxArrivalTime = 0;
  private long mMinArrivalTime = Long.MAX_VALUE;
  private boolean mIsStarred;
  private boolean mIsImportant;
  private int mUnreadCount;
  private String mSubject;
  private String mFrom;
  private String mPreview;

  private List<Label> mLabelList;
  private List<MessagePreview> mMessageList;
  private List<MessagePreview> mDraftList;

  public MessageThread(ThreadVo item) {
    mId = item.getId();
    mLastModified = item.getLastModified();
    mIsStarred = item.isStarred();
    mIsImportant = item.isImportant();
    mUnreadCount = item.getUnreadCount();

    mLabelList = new ArrayList<Label>();
    mMessageList = new ArrayList<MessagePreview>();
    mDraftList = new ArrayList<MessagePreview>();

    // A null preview list is treated as empty rather than failing.
    if (item.getMessagePreviewList() != null) {
      for (MessagePreviewVo vo : item.getMessagePreviewList()) {
        MessagePreview preview = new MessagePreview(vo);
        mMessageList.add(preview);

        long time = preview.getArrivalTime();

        if (time > mMaxArrivalTime) {
          mMaxArrivalTime = time;
        }

        if (time < mMinArrivalTime) {
          mMinArrivalTime = time;
        }
      }
    }

    // Drafts also feed the min and max: messages at 100 and 300 plus a draft at 500 give min 100
    // and max 500.
    if (item.getDraftList() != null) {
      for (MessagePreviewVo vo : item.getDraftList()) {
        MessagePreview preview = new MessagePreview(vo);
        mDraftList.add(preview);

        long time = preview.getArrivalTime();

        if (time > mMaxArrivalTime) {
          mMaxArrivalTime = time;
        }

        if (time < mMinArrivalTime) {
          mMinArrivalTime = time;
        }
      }
    }

    List<LabelVo> labelVoList = item.getLabelList();
    // A null label list leaves mLabelList empty but non-null.
    if (labelVoList != null) {
      for (LabelVo labelVo : labelVoList) {
        mLabelList.add(new Label(labelVo));
      }
    }
  }

  public long getId() {
    return mId;
  }

  public long getLastModified() {
    return mLastModified;
  }

  public long getMaxArrivalTime() {
    return mMaxArrivalTime;
  }

  public long getMinArrivalTime() {
    return mMinArrivalTime;
  }

  public boolean isStarred() {
    return mIsStarred;
  }

  public boolean isImportant() {
    return mIsImportant;
  }

  public int getUnreadCount() {
    return mUnreadCount;
  }

  public List<Label> getLabelList() {
    // These getters return the internal lists, so changes made by callers affect this thread.
    return mLabelList;
  }

  public List<MessagePreview> getMessagePreviewList() {
    return mMessageList;
  }

  public List<MessagePreview> getDraftList() {
    return mDraftList;
  }

  public List<MessagePreview> getAllMessageAndDraftList() {
    // Returns a fresh list with all messages first and then all drafts; modifying it does not
    // change the thread.
    List<MessagePreview> list = new ArrayList<MessagePreview>();
    list.addAll(mMessageList);
    list.addAll(mDraftList);

    return list;
  }

  public void setStarred(boolean isStarred) {
    mIsStarred = isStarred;
  }

  public void setUnreadCount(int unreadCount) {
    mUnreadCount = unreadCount;
  }

  public void setSubject(String subject) {
    mSubject = subject;
  }

  public void setFrom(String from) {
    mFrom = from;
  }

  public void setPreview(String preview) {
    mPreview = preview;
  }

  public String getSubject() {
    return mSubject;
  }

  public String getFrom() {
    return mFrom;
  }

  public String getPreview() {
    return mPreview;
  }
}
