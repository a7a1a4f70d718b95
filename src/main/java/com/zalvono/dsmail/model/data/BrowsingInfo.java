/*
 * Holds which of three contact screen modes is active, together with the string resource id for
 * the screen title. The three factory methods each pair one mode with its title. A plain new
 * BrowsingInfo() starts in Browsing with a title id of 0, because the title field is only set by
 * those factories.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.R;

public class BrowsingInfo {
    public static enum BrowsingMode {
        Browsing,
        Editing,
        Adding
    }

    private BrowsingMode mBrowsingMode = BrowsingMode.Browsing;
    private int mResIdTitle;

    public static final BrowsingInfo generateInstanceForBrowsing() {
        BrowsingInfo info = new BrowsingInfo();
        info.mResIdTitle = R.string.contact;
        info.mBrowsingMode = BrowsingMode.Browsing;
        return info;
    }

    public static final BrowsingInfo generateInstanceForEditing() {
        BrowsingInfo info = new BrowsingInfo();
        info.mResIdTitle = R.string.edit_contact;
        info.mBrowsingMode = BrowsingMode.Editing;
        return info;
    }

    public static final BrowsingInfo generateInstanceForAdding() {
        BrowsingInfo info = new BrowsingInfo();
        info.mResIdTitle = R.string.add_contact;
        info.mBrowsingMode = BrowsingMode.Adding;
        return info;
    }

    /**
     * Adding also counts here, so this is true for both Editing and Adding; use isModeEditing or
     * isModeAdding to tell them apart.
     */
    public boolean isForEditing() {
        return mBrowsingMode == BrowsingMode.Editing
                || mBrowsingMode == BrowsingMode.Adding;
    }

    public boolean isModeEditing() {
        return mBrowsingMode == BrowsingMode.Editing;
    }

    public boolean isModeAdding() {
        return mBrowsingMode == BrowsingMode.Adding;
    }

    public int getTitleResId() {
        return mResIdTitle;
    }
}
