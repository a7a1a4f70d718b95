/*
 * Lists the summary kinds. Each kind has an icon, a label, the integer code the server uses for
 * it, and the analytics action it reports. fromServerValue maps a code back to its kind, and
 * AISummaryResultViewHolder uses it to pick the title icon and text.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.firebase.FireBaseEvent.AISummaryAction

enum class SummaryType(
    @DrawableRes val iconResId: Int,
    @StringRes val stringResId: Int,
    val serverValue: Int,
    val firebaseArg: AISummaryAction,
) {
    Brief(
        iconResId = R.drawable.ic_brief,
        stringResId = R.string.brief_summary,
        serverValue = 0,
        firebaseArg = AISummaryAction.BRIEF,
    ),
    Detailed(
        iconResId = R.drawable.ic_detailed,
        stringResId = R.string.detailed_summary,
        serverValue = 1,
        firebaseArg = AISummaryAction.DETAIL,
    ),
    NextStep(
        iconResId = R.drawable.ic_action_point,
        stringResId = R.string.next_steps_summary,
        serverValue = 2,
        firebaseArg = AISummaryAction.NEXT_STEP,
    ),

    ;

    companion object {
        @JvmStatic
        fun fromServerValue(serverValue: Int): SummaryType? = when (serverValue) {
            0 -> Brief
            1 -> Detailed
            2 -> NextStep
            else -> null
        }
    }
}
