/*
 * Actions that can be applied to a summary. Each action carries an icon drawable; Regenerate keeps
 * the default -1, and Generate takes its icon from its SummaryType.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import androidx.annotation.DrawableRes
import com.zalvono.dsmail.R

sealed class SummaryAction(@DrawableRes val iconResId: Int = -1) {
    object Regenerate : SummaryAction()
    object Copy : SummaryAction(R.drawable.bt_copy)
    object Delete : SummaryAction(R.drawable.bt_del)
    class Generate(val summaryType: SummaryType) : SummaryAction(summaryType.iconResId)
}
