/*
 * Holds four independent boolean flags about a message's state (draft, downloaded, full body,
 * truncated body), each with a plain getter and setter, and with no rules linking them.
 */
package com.zalvono.dsmail.model.data;

public class MessageStatus {
  private boolean mIsDraft;
  private boolean mIsDownloaded;
  private boolean mIsWithFull;
  private boolean mIsWithTruncated;

  public final boolean isDraft() {
    return mIsDraft;
  }

  public final void setIsDraft(boolean isDraft) {
    mIsDraft = isDraft;
  }

  /**
   * The getter is named isDownload, but it reads the mIsDownloaded flag that setIsDownloaded
   * writes.
   */
  public final boolean isDownload() {
    return mIsDownloaded;
  }

  public final void setIsDownloaded(boolean isDownloaded) {
    mIsDownloaded = isDownloaded;
  }

  public final boolean isWithFull() {
    return mIsWithFull;
  }

  public final void setIsWithFull(boolean isWithFull) {
    mIsWithFull = isWithFull;
  }

  public final boolean isWithTruncated() {
    return mIsWithTruncated;
  }

  public final void setIsWithTruncated(boolean isWithTruncated) {
    mIsWithTruncated = isWithTruncated;
  }
}
