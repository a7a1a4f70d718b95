/*
 * Lists the modes of a contact screen, each tied to a title string resource, and splits them into
 * viewing and editing modes.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.R;

// @formatter:off
public enum BrowsingMode {
    Browsing(R.string.contact),
    Preview(R.string.contact),
    Editing(R.string.edit_contact),
    Adding(R.string.add_contact);
    // @formatter:on

    private int mResIdTitle;

    private BrowsingMode(int resIdTitle) {
        mResIdTitle = resIdTitle;
    }

    public int getTitleResId() {
        return mResIdTitle;
    }

    /**
     * Exactly one of isForViewing and isForEditing is true for each of the four constants.
     */
    public boolean isForViewing() {
        return this == Browsing || this == Preview;
    }

    public boolean isForEditing() {
        return this == Editing || this == Adding;
    }
}
