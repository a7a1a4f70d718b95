/*
 * Holds the display name, calendar ID and writable flag copied from a CalendarVo, and exposes them
 * read-only.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.net.vos.member.CalendarVo;

public class CalendarItem {
    private String mDisplayName;
    private String mCalId;
    private boolean mIsWritable;

    /**
     * All three values are copied once here, so later changes to the CalendarVo do not reach this
     * item.
     */
    public CalendarItem(CalendarVo calendarVo) {
        mDisplayName = calendarVo.getDisplayName();
        mCalId = calendarVo.getCalId();
        mIsWritable = calendarVo.isWritable();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getCalId() {
        return mCalId;
    }

    public boolean isWritable() {
        return mIsWritable;
    }
}
