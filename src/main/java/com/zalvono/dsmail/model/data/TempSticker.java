/*
 * Pairs a sticker with the temp attachment id and content id it was created with. All three are
 * fixed in the constructor and only read afterwards.
 */
package com.zalvono.dsmail.model.data;

/**
 * Keeps a sticker together with its temp attachment id and content id.
 */
public class TempSticker {

    private Sticker mSticker;

    private int mTempAttachmentId;

    private long mTimestamp;

    private String mContentId;


    public TempSticker(Sticker sticker, int tempAttachmentId, String contentId) {
        mSticker = sticker;
        mTempAttachmentId = tempAttachmentId;
        mContentId = contentId;
    }

    public int getStickerId() {
        // Reads from the wrapped sticker on each call, so that sticker must not be null.
        return mSticker.getId();
    }

    public int getTempAttachmentId() {
        return mTempAttachmentId;
    }

    public long getTimeStamp() {
        return mTimestamp;
    }

    public String getContentId() {
        return mContentId;
    }
}
