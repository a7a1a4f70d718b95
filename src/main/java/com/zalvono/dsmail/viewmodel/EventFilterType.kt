/*
 * Calendar event filters, each tied to the string resource used as its title.
 */
package com.zalvono.dsmail.viewmodel

import androidx.annotation.StringRes
import com.zalvono.dsmail.R

enum class EventFilterType(@StringRes val titleRes: Int) {
    SHOW_HIDDEN_EVENT(R.string.show_calendar_hidden_event),
    SHOW_DECLINED_EVENT(R.string.show_calendar_declined_event)
}
