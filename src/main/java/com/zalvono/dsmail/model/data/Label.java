/*
 * Holds a mail label's id, name, foreground and background colors and unread count, and implements
 * the label list library's Label type. A label is built from an id alone, from a network value
 * object, or from a Bundle written by toBundle. Color fields change only through setColor, which
 * keeps the LabelColor object in step with the two ints.
 */
package com.zalvono.dsmail.model.data;

import android.os.Bundle;

import com.zalvono.dsmail.Constant;
import com.zalvono.dsmail.net.vos.LabelVo;

public class Label implements com.zalvono.sylib.labellist.Label
{
    /**
     * Leaves name and LabelColor unset and both color ints at 0.
     */
    public Label(int id)
    {
        mId = id;
        mIsWithUnreadCount = false;
        mUnreadCount = 0;
    }
    public Label(LabelVo labelVo)
    {
        mId = labelVo.getId();
        mName = labelVo.getName();
        // Colors arrive as strings parsed in radix Constant.RADIX_HEX. A missing color becomes 0,
        // and a string that does not parse makes parseInt throw NumberFormatException.
        int fgColor = (labelVo.getTextColor() != null) ? Integer.parseInt(labelVo.getTextColor(), Constant.RADIX_HEX)
                        : 0;
        int bgColor = (labelVo.getBackgroundColor() != null) ? Integer.parseInt(labelVo.getBackgroundColor(), Constant.RADIX_HEX)
                        : 0;
        setColor(fgColor, bgColor);

        mIsWithUnreadCount = labelVo.isWithUnreadCount();
        mUnreadCount = labelVo.getUnreadCount();
    }

    /**
     * Stores name, id, both colors and the unread count, but not the has-unread-count flag.
     * mLabelColor must have been set through setColor, or reading its fields throws
     * NullPointerException, as happens for a label built only from an id.
     */
    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY__NAME, mName);
        bundle.putInt(BUNDLE_KEY__ID, mId);
        bundle.putInt(BUNDLE_KEY__FG_COLOR, mLabelColor.mFgColor);
        bundle.putInt(BUNDLE_KEY__BG_COLOR, mLabelColor.mBgColor);
        bundle.putInt(BUNDLE_KEY__UNREAD_COUNT, mUnreadCount);
        return bundle;
    }
    /**
     * Rebuilds a label from toBundle's keys, and missing int keys read as 0. Because
     * setUnreadCount clears the flag, the result reports isWithUnreadCount as false.
     */
    public static Label fromBundle(Bundle bundle)
    {
        String name = bundle.getString(BUNDLE_KEY__NAME);
        int id = bundle.getInt(BUNDLE_KEY__ID);
        int fgColor = bundle.getInt(BUNDLE_KEY__FG_COLOR);
        int bgColor = bundle.getInt(BUNDLE_KEY__BG_COLOR);
        int unreadCount = bundle.getInt(BUNDLE_KEY__UNREAD_COUNT);
        Label label = new Label(id);
        label.setName(name);
        label.setColor(fgColor, bgColor);
        label.setUnreadCount(unreadCount);
        return label;
    }

    public int getId()
    {
        return mId;
    }
    @Override
    public String getName()
    {
        return mName;
    }
    @Override
    public int getFgColor()
    {
        return mFgColor;
    }
    @Override
    public int getBgColor()
    {
        return mBgColor;
    }
    public LabelColor getLabelColor()
    {
        return mLabelColor;
    }
    public boolean isWithUnreadCount()
    {
        return mIsWithUnreadCount;
    }
    public int getUnreadCount()
    {
        return mUnreadCount;
    }

    public void setName(String name)
    {
        mName = name;
    }
    public void setColor(int fgColor, int bgColor)
    {
        mFgColor = fgColor;
        mBgColor = bgColor;
        // LabelColor takes the background color first, then the foreground.
        mLabelColor = new LabelColor(mBgColor, mFgColor);
    }
    public void setUnreadCount(int unreadCount)
    {
        mIsWithUnreadCount = false;
        mUnreadCount = unreadCount;
    }

    private static final String BUNDLE_KEY__NAME = "name";
    private static final String BUNDLE_KEY__ID = "id";
    private static final String BUNDLE_KEY__FG_COLOR = "fg_color";
    private static final String BUNDLE_KEY__BG_COLOR = "bg_color";
    private static final String BUNDLE_KEY__UNREAD_COUNT = "unread_count";

    private String mName;
    private int mId;
    private int mFgColor;
    private int mBgColor;
    private LabelColor mLabelColor;
    private boolean mIsWithUnreadCount = false;
    private int mUnreadCount = 0;
}
