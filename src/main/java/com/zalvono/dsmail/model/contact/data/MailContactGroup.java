/*
 * Holds a contact group's id, name, source and two colours, built directly or from a
 * MailContactGroupVo whose colour strings are parsed to ints. Equality and hashing use only id and
 * name, so groups that differ only in colour or source count as equal.
 */
package com.zalvono.dsmail.model.contact.data;

import android.content.Context;

import com.zalvono.dsmail.Constant;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.net.vos.member.contact.MailContactGroupVo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MailContactGroup implements AbstractSynoContactManager.IfContactGroupDisplayInfo {
    private int mId;
    private String mName;
    private int mBgColor;
    private int mFgColor;
    private String mSource;

    public MailContactGroup(int id,
                            String name,
                            String source) {
        mId = id;
        mName = name;
        mSource = source;
    }

    public MailContactGroup(MailContactGroupVo groupVo) {
        mId = groupVo.getId();
        mName = groupVo.getName();
        mSource = groupVo.getSource();
        // Each colour string is parsed with Integer.parseInt in radix Constant.RADIX_HEX; a null
        // string gives 0 and a malformed one throws NumberFormatException.
        int textColor = (groupVo.getTextColor() != null) ? Integer.parseInt(groupVo.getTextColor(), Constant.RADIX_HEX) : 0;
        int bgColor = (groupVo.getBackgroundColor() != null) ? Integer.parseInt(groupVo.getBackgroundColor(), Constant.RADIX_HEX) : 0;
        // Text colour becomes the foreground, background colour the background.
        setColor(textColor, bgColor);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getContactGroupId() {
        return String.valueOf(getId());
    }

    @Override
    public String getDisplayName(Context context) {
        // A null name is shown as an empty string.
        String groupName = getName();
        return groupName != null ? groupName : "";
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

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setColor(int fgColor, int bgColor) {
        this.mFgColor = fgColor;
        this.mBgColor = bgColor;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    @Override
    public boolean equals(Object thatObject) {
        // The instanceof test also returns false for null before any cast.
        if (!(thatObject instanceof MailContactGroup)) return false;
        if (thatObject == this) return true;

        MailContactGroup rhs = (MailContactGroup) thatObject;
        return new EqualsBuilder()
                .append(this.mId, rhs.mId)
                .append(this.mName, rhs.mName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal groups always get equal hash
        // codes.
        return new HashCodeBuilder(17, 31)
                .append(this.mId)
                .append(this.mName)
                .toHashCode();
    }
}
