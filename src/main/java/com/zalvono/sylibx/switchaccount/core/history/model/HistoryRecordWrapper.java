/*
 * Pairs a history record with display state for a list entry: a badge count, a current-account
 * flag and an avatar color.
 */
package com.zalvono.sylibx.switchaccount.core.history.model;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class HistoryRecordWrapper implements Cloneable {

    private HistoryRecord mHistoryRecord;

    private int mBadgeNumber;

    private boolean mIsCurrentUsed;
    private int mAvatarColor;


    public HistoryRecordWrapper(HistoryRecord historyRecord, int badgeNumber, boolean isCurrentUsed, int avatarColor) {
        mHistoryRecord = historyRecord;
        mBadgeNumber = badgeNumber;
        mIsCurrentUsed = isCurrentUsed;
        mAvatarColor = avatarColor;
    }

    public HistoryRecord getHistoryRecord() { return mHistoryRecord; }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public boolean isCurrentUsed() {
        return mIsCurrentUsed;
    }

    public int getAvatarColor() {
        return mAvatarColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HistoryRecordWrapper)) return false;
        HistoryRecordWrapper objData = (HistoryRecordWrapper) obj;
        // Equality and hashCode use only the wrapped record, so two wrappers for the same login
        // match even when their badge, flag or color differ.
        return new EqualsBuilder()
                .append(mHistoryRecord, objData.mHistoryRecord)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return mHistoryRecord.hashCode();
    }

    @Override
    public HistoryRecordWrapper clone() {
        // This is a shallow copy: the new wrapper points to the same HistoryRecord instance.
        return new HistoryRecordWrapper(mHistoryRecord, mBadgeNumber, mIsCurrentUsed, mAvatarColor);
    }
}
