/*
 * Holds one label's background and foreground color pair as packed 24-bit RGB ints. It also holds
 * a fixed palette, built once when the class loads, and a separate pair used for the "all labels"
 * entry. Equality and hashing use both ints, so any two instances with the same pair are
 * interchangeable as map keys or in list lookups. The text getters turn each int into the
 * six-hex-digit form.
 */
package com.zalvono.dsmail.model.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LabelColor {
    /**
     * Package-private, so code in the same package can read the raw values without the getters.
     */
    int mBgColor;
    int mFgColor;

    /**
     * Filled only by the static block below, so index positions match insertion order.
     */
    private static List<LabelColor> sLabelColorList = new ArrayList<>();

    // The order of the items is significant; do not change it
    static {
        sLabelColorList.add(new LabelColor(0xDCE1E6, 0x50555A));
        sLabelColorList.add(new LabelColor(0xA0A5AA, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x64696E, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xFFCCCC, 0xC73232));
        sLabelColorList.add(new LabelColor(0xFA8282, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xE04343, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xFFD982, 0xBF6000));
        sLabelColorList.add(new LabelColor(0xFA9C3E, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xE67300, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xFFEC8C, 0x997F00));
        sLabelColorList.add(new LabelColor(0xF2CA00, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xCCAA00, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xDDF29D, 0x567300));
        sLabelColorList.add(new LabelColor(0x9ABF13, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x739900, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xC4F5D4, 0x007326));
        sLabelColorList.add(new LabelColor(0x4DBF73, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x009933, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xC2F2F2, 0x007373));
        sLabelColorList.add(new LabelColor(0x1DBFBF, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x009999, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xC8EDFA, 0x007399));
        sLabelColorList.add(new LabelColor(0x24BFF2, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x008FBF, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xCCE6FF, 0x0059B3));
        sLabelColorList.add(new LabelColor(0x499DF2, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x1470CC, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xE2D9FF, 0x5536B3));
        sLabelColorList.add(new LabelColor(0xA18AE6, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0x7052CC, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xFFD9F2, 0xB32483));
        sLabelColorList.add(new LabelColor(0xE67EC3, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xCC3D9C, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xFFC0D2, 0xA12A62));
        sLabelColorList.add(new LabelColor(0xF56496, 0xFFFFFF));
        sLabelColorList.add(new LabelColor(0xC81466, 0xFFFFFF));
    }

    /**
     * Kept out of the palette list; its background value carries a set high byte, which getBgColor
     * returns as is and getBgColorText masks away.
     */
    private static final LabelColor sLabelColorAllLabel = new LabelColor(0xFF3A3C3E, 0xFFFFFF);

    /**
     * Get predefined label color list
     */
    public static List<LabelColor> getPredefinedLabelColorList() {
        // Returns the same list instance the static block filled, so an index into it maps to a
        // palette position fixed by insertion order.
        return sLabelColorList;
    }

    /**
     * Get label color for all label
     */
    public static LabelColor getLabelColorForAllLabel() {
        return sLabelColorAllLabel;
    }

    /**
     * constructor
     */
    public LabelColor(int bgColor, int fgColor) {
        mBgColor = bgColor;
        mFgColor = fgColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabelColor) {
            LabelColor color = (LabelColor) obj;
            // Both fields must match; a non-LabelColor or null argument fails the instanceof check
            // and yields false.
            return new EqualsBuilder().append(mBgColor, color.mBgColor).append(mFgColor, color.mFgColor).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal pairs always share a hash code.
        return new HashCodeBuilder().append(mBgColor).append(mFgColor).toHashCode();
    }

    /**
     * return label background color in rgb format
     */
    public int getBgColor() {
        return mBgColor;
    }

    /**
     * return label foreground color in rgb format
     */
    public int getFgColor() {
        return mFgColor;
    }

    /**
     * return label background color text
     */
    public String getBgColorText() {
        // The mask drops any high byte and %06X pads with zeros, e.g. 0xFF3A3C3E becomes "3A3C3E"
        // and 0x0059B3 stays "0059B3" rather than "59B3".
        return String.format("%06X", mBgColor & 0x00FFFFFF);
    }

    /**
     * return label foreground color text
     */
    public String getFgColorText() {
        // Same masking and padding as the background text, e.g. 0xFFFFFF gives "FFFFFF".
        return String.format("%06X", mFgColor & 0x00FFFFFF);
    }

}
