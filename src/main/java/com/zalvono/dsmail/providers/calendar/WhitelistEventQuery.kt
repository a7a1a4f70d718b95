package com.zalvono.dsmail.providers.calendar

import android.content.Context
import android.net.Uri

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.providers.common.CommonDbUtil

/**
 * Queries the events matching the given selection, narrowed by the all-day,
 * visibility and declined filters, and adds them to [result].
 */
internal class WhitelistEventQuery(
    private val isAllDay: Boolean,
    private val filterVisible: Boolean,
    private val filterOutDeclined: Boolean,
    private val context: Context,
    private val uri: Uri,
    private val result: MutableList<CalendarEvent>
) : (String, Array<String>) -> Unit {

    /**
     * The caller's selection and args are copied, so the filters below never change them.
     */
    override fun invoke(selection: String, selectionArgs: Array<String>) {
        val selectionSb = StringBuilder()
        val args = mutableListOf<String>()
        selectionSb.append(selection)
        args.addAll(selectionArgs)

        // Add is_all_day filter and args first, then the other filters.
        CalendarEventUtils.appendSelection(selectionSb, "is_all_day", isAllDay)
        // Selection args are positional, so this "1" goes in right after the is_all_day clause and
        // before the later filters add their own args.
        args.add("1")

        CalendarEventUtils.appendSelectionForFilterVisible(selectionSb, args, filterVisible)
        CalendarEventUtils.appendSelectionForFilterOutDeclined(selectionSb, args, filterOutDeclined)

        val events = CommonDbUtil.queryDataList(
            context = context,
            uri = uri,
            projection = null,
            selection = selectionSb.toString(),
            selectionArgs = args.toTypedArray(),
            convertCursorToData = { cursor -> CalendarEventUtils.convertCursorToEvent(cursor) }
        )
        // Results are appended and never cleared, so one list collects the events from every call.
        result.addAll(events)
    }
}
