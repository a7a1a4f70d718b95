/*
 * Lists the thread swipe actions. Each pairs a title, an icon and a background color resource with
 * a FireBaseEvent.ThreadActionValue. Because each entry is an IfActionColor, it can serve as the
 * color source of a SwipeActionInfo. convertToSwipeActionInfo passes the entry both as that source
 * and as the tag.
 */
package com.zalvono.dsmail.widget.swipe

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.firebase.FireBaseEvent

enum class ThreadSwipeActionCategory(
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int,
    @ColorRes override val colorResId: Int,
    val actionValue: FireBaseEvent.ThreadActionValue,
) : IfActionColor {
    ToggleRead(
        R.string.action_toggle_read,
        R.drawable.bt_unread,
        R.color.swipe_action_set_read,
        actionValue = FireBaseEvent.ThreadActionValue.READ
    ),
    Archive(
        R.string.action_archive,
        R.drawable.bt_archive,
        R.color.swipe_action_archive,
        actionValue = FireBaseEvent.ThreadActionValue.ARCHIVE
    ),
    RemoveCurrentLabel(
        R.string.action_remove_current_label,
        R.drawable.tool_tag_clear,
        R.color.swipe_action_remove_current_label,
        actionValue = FireBaseEvent.ThreadActionValue.UNLABEL
    ),
    Delete(
        R.string.action_delete,
        R.drawable.bt_del,
        R.color.swipe_action_delete,
        actionValue = FireBaseEvent.ThreadActionValue.DELETE
    ),
    ToggleSpam(
        R.string.action_toggle_spam,
        R.drawable.bt_junk,
        R.color.swipe_action_spam,
        actionValue = FireBaseEvent.ThreadActionValue.SPAM
    ),
    Move(
        R.string.action_move,
        R.drawable.bt_move,
        R.color.swipe_action_move,
        actionValue = FireBaseEvent.ThreadActionValue.MOVE
    ),
    Label(
        R.string.action_label,
        R.drawable.bt_tag,
        R.color.swipe_action_label,
        actionValue = FireBaseEvent.ThreadActionValue.LABEL
    ),
    /**
     * More reports UNKNOWN as its action value and is not among threadSwipeActionOptions.
     */
    More(
        R.string.action_more,
        R.drawable.bt_more,
        R.color.swipe_action_more,
        actionValue = FireBaseEvent.ThreadActionValue.UNKNOWN
    ),
    ;

    /**
     * Every entry has the same value, so setupButton tints every category's icon white.
     */
    @ColorRes
    override val extraIconTint: Int = R.color.white

    /**
     * Because the tag is the enum entry, a click listener can get the category back from
     * SwipeActionInfo.tag.
     */
    fun convertToSwipeActionInfo(): SwipeActionInfo = SwipeActionInfo(
        resIdTitle = titleResId,
        resIdButtonIcon = iconResId,
        actionColor = this,
        tag = this
    )

    companion object {
        // The selectable options in display order. RemoveCurrentLabel and More are left out.
        val threadSwipeActionOptions = listOf(
            Archive,
            Delete,
            ToggleRead,
            Move,
            Label,
            ToggleSpam,
        )
    }
}
