/*
 * Records what is known locally about a message: draft, downloaded, whether full or truncated
 * content is present, and whether Reply-To is loaded. isNeedFetch combines these flags to decide
 * whether the message must be fetched.
 */
package com.zalvono.dsmail.model.data.message;

public class MessageStatus {

    // 是否草稿
    private boolean mIsDraft;

    // 是否下載
    private boolean mIsDownloaded;

    // 是否含完整／截斷內容
    private boolean mIsWithFull;
    private boolean mIsWithTruncated;

    //////////////////////////////

    private boolean mIsRfcReplyToLoaded;

    //////////////////////////////
    public final boolean isDraft() {
        return mIsDraft;
    }

    public final void setIsDraft(boolean isDraft) {
        mIsDraft = isDraft;
    }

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

    public final boolean isRfcReplyToLoaded() {
        return mIsRfcReplyToLoaded;
    }

    public final void setIsRfcReplyToLoaded(boolean isRfcReplyToLoaded) {
        mIsRfcReplyToLoaded = isRfcReplyToLoaded;
    }

    /////////////////// utility //////////////////////

    public final boolean isNeedFetch(boolean isWithTruncatedContent) {
        // An unloaded Reply-To forces a fetch, whatever content is present.
        if (!isRfcReplyToLoaded()) {
            return true;
        }

        // When truncated content will do, either form is enough. For example, full=false and
        // truncated=true returns false, while without this option the same flags return true.
        if (isWithTruncatedContent) {
            return !isWithFull() && !isWithTruncated();
        } else {
            return !isWithFull();
        }
    }
}
