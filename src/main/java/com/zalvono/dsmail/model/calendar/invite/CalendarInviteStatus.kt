/*
 * Lists an attendee's reply to a calendar invite and pairs each reply with its string value, the
 * drawables for its reply icon and status indicator, the indicator alpha and the tint color.
 */
package com.zalvono.dsmail.model.calendar.invite

import com.zalvono.dsmail.R

enum class CalendarInviteStatus(
    val value: String,
    val replyIconResId: Int,
    val indicateIconResId: Int,
    val indicateBgResId: Int,
    val indicateIconAlpha: Double,
    val indicateIconTintResId: Int,
) {
    /**
     * Only ACCEPTED uses the agree background and the LC4 tint; the other known replies share the
     * not-agree background and LC6.
     */
    ACCEPTED("accepted", R.drawable.ic_yes, R.drawable.ic_indicator_yes, R.drawable.participant_status_agree_background, 1.0, R.color.LC4),
    NEEDS_ACTION("needs_action", R.drawable.ic_pending, R.drawable.ic_indicator_pending, R.drawable.participant_status_not_agree_background, 1.0, R.color.LC6),
    TENTATIVE("tentative", R.drawable.ic_maybe, R.drawable.ic_indicator_maybe, R.drawable.participant_status_not_agree_background, 1.0, R.color.LC6),
    /**
     * DECLINED is the only known reply that dims its indicator, to 0.4 alpha.
     */
    DECLINED("declined", R.drawable.ic_no, R.drawable.ic_indicator_no, R.drawable.participant_status_not_agree_background, 0.4, R.color.LC6),
    /**
     * UNKNOWN has an empty value and zero for every resource id, and 0 is never a valid Android
     * resource, so callers check isUnknown before using its drawables.
     */
    UNKNOWN("", 0, 0, 0, 0.0, 0),
    ;

    val isAccepted: Boolean get() = this == ACCEPTED
    val isDeclined: Boolean get() = this == DECLINED
    val isUnknown: Boolean get() = this == UNKNOWN

}
