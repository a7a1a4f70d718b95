/*
 * Holds a contact group's id, name, source and foreground and background colours. The VO
 * constructor parses the two colour strings as integers in radix Constant.RADIX_HEX, while the
 * plain constructor leaves both colours at 0 until setColor is called. Equality and hashing use id
 * and name only, so groups that differ only in colour or source compare equal.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.Constant;
import com.zalvono.dsmail.net.vos.ContactGroupVo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * ContactGroup structure represents contact group information including group id, group name,
 * colors and contact source
 */
public class ContactGroup {
    private int mId;
    private String mName;
    private int mFgColor;
    private int mBgColor;
    private String mSource;

    public ContactGroup(int id, String name, String source) {
        this.mId = id;
        this.mName = name;
        this.mSource = source;
    }

    public ContactGroup(ContactGroupVo vo) {
        mId = vo.getId();
        mName = vo.getName();
        mSource = vo.getSource();

        String fgColor = vo.getTextColor();
        int fgColorInt = 0;
        if (fgColor != null) {
            // A null colour string leaves 0. Any other text that is not a valid int in that radix,
            // including "", throws NumberFormatException out of the constructor.
            fgColorInt = Integer.parseInt(fgColor, Constant.RADIX_HEX);
        }

        String bgColor = vo.getBackgroundColor();
        int bgColorInt = 0;
        if (bgColor != null) {
            bgColorInt = Integer.parseInt(bgColor, Constant.RADIX_HEX);
        }

        setColor(fgColorInt, bgColorInt);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getFgColor() {
        return mFgColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public String getSource() {
        return mSource;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setColor(int fg, int bg) {
        this.mFgColor = fg;
        this.mBgColor = bg;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ContactGroup)) {
            return false;
        }
        if (object == this) {
            return true;
        }

        ContactGroup g = (ContactGroup) object;
        EqualsBuilder builder = new EqualsBuilder();
        // Colours and source are left out of the comparison, so changing them with the setters
        // does not change equality or the hash.
        builder.append(mId, g.mId);
        builder.append(mName, g.mName);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);

        return builder.append(mId).append(mName).toHashCode();
    }
}
