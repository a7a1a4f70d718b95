/*
 * Lists the swipe actions, each paired with a title string and a color resource. Each constant
 * also acts as its own IfActionColor.
 */
package com.zalvono.dsmail.widget.swipe

import androidx.annotation.ColorRes
import com.zalvono.dsmail.R

enum class SwipeActionCategory(val titleResId: Int, @ColorRes override val colorResId: Int) : IfActionColor {
    ToggleRead(R.string.action_toggle_read, R.color.swipe_action_set_read),
    Archive(R.string.action_archive, R.color.swipe_action_archive),
    RemoveCurrentLabel(R.string.action_remove_current_label, R.color.swipe_action_remove_current_label),
    Delete(R.string.action_delete, R.color.swipe_action_delete),
    ToggleSpam(R.string.action_toggle_spam, R.color.swipe_action_spam),
    Move(R.string.action_move, R.color.swipe_action_move),
    Label(R.string.action_label, R.color.swipe_action_label),
    More(R.string.action_more, R.color.swipe_action_more);

    /**
     * Every category uses 0 for the extra icon tint.
     */
    override val extraIconTint: Int = 0

    /**
     * Passes the enum constant as both the action color and the tag, so the category is carried
     * inside the resulting SwipeActionInfo.
     */
    fun convertToSwipeActionInfo() = SwipeActionInfo(titleResId, actionColor = this, tag = this)
}
