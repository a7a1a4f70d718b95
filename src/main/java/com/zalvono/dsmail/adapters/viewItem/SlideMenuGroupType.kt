/*
 * Names the slide menu sections, each with a title string resource and an expandable flag.
 */
package com.zalvono.dsmail.adapters.viewItem

import androidx.annotation.StringRes
import com.zalvono.dsmail.R

enum class SlideMenuGroupType(@StringRes val titleRes: Int, val isExpandable: Boolean) {
    ACTION(0, false),
    MAILBOX(R.string.section_title_mailboxes, true),
    SHARE(R.string.section_title_share_mailboxes, true),
    LABEL(R.string.section_title_labels, true);

    /**
     * Ids follow declaration order, so reordering the entries changes them.
     */
    val id: Int get() = ordinal
}
