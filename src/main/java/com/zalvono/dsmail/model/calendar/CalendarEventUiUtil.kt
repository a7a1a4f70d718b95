/*
 * Provides the dialogs and text labels for calendar event screens. Two dialogs ask how an edit or
 * delete should apply to a repeating event, or confirm a delete, and pass the answer back through
 * a callback. The agenda label is built from an event's start and end in the current zone. Events
 * that span several days are sent to a separate formatter that picks the label by whether the row
 * is the first, last or a middle day.
 */
package com.zalvono.dsmail.model.calendar

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.dsmail.viewmodel.CrossDayEventConfig

object CalendarEventUiUtil {

    fun showApplyPolicyDialog(
        context: Context,
        applyPolicyList: List<CalendarEventIntent.ApplyPolicy>,
        isForDelete: Boolean,
        callback: (CalendarEventIntent.ApplyPolicy) -> Unit
    ) {
        // The same dialog serves both delete and edit of a repeating event, so the title and the
        // positive button text depend on isForDelete.
        val title =
            if (isForDelete) R.string.delete_repeat_calendar_event else R.string.edit_repeat_calendar_event
        val posText = if (isForDelete) R.string.action_delete else R.string.str_save
        AlertUtil.provideBuilder(context)
            .setTitle(title)
            .setSingleChoiceItems(applyPolicyList
                .map { context.getString(it.stringResId) }
                .toTypedArray(), 0, null)
            .setPositiveButton(posText) { dlg, _ ->
                val dialog = dlg as? AlertDialog ?: return@setPositiveButton
                val listView = dialog.listView ?: return@setPositiveButton
                // The checked position indexes applyPolicyList directly because the labels were
                // built from it in the same order.
                callback.invoke(applyPolicyList[listView.checkedItemPosition])
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    fun showDeleteConfirmDialog(
        activity: Activity?,
        callback: () -> Unit
    ) {
        AlertUtil.showConfirm(
            activity,
            null,
            R.string.delete_calendar_event_confirm,
            R.string.action_delete,
            R.string.str_cancel
        ) {
            callback.invoke()
        }
    }

    fun getTimeStringForAgenda(
        calendarEventTimeInfo: CalendarEventTimeInfo,
        crossDayEventConfig: CrossDayEventConfig?
    ): String {
        val context = App.getContext()
        // The cross-day config takes priority, so a cross-day event is formatted by the cross-day
        // rules even when it is all-day.
        if (crossDayEventConfig != null) {
            return getTimeStringForCrossEvent(calendarEventTimeInfo, crossDayEventConfig)
        }

        return when {
            calendarEventTimeInfo.isAllDay -> context.getString(R.string.all_day)
            else -> {
                val startDateTimeWithCurrentZone = calendarEventTimeInfo.startDateTimeWithCurrentZone
                val endDateTimeWithCurrentZone = calendarEventTimeInfo.endDateTimeWithCurrentZone
                // The start shows only its time. The end adds its date when it falls on another
                // day and its year when it falls in another year, giving forms like "start
                // time-end date end time" for an overnight event.
                val startString =
                    DateTimeUtilities.getTimeString(context, startDateTimeWithCurrentZone.toLocalTime())
                val endString = DateTimeUtilities.getDateTimeString(
                    context,
                    endDateTimeWithCurrentZone,
                    !DateTimeUtilities.isSameDay(startDateTimeWithCurrentZone, endDateTimeWithCurrentZone),
                    !DateTimeUtilities.isSameYear(startDateTimeWithCurrentZone, endDateTimeWithCurrentZone)
                )
                "$startString-$endString"
            }
        }
    }

    private fun getTimeStringForCrossEvent(
        calendarEventTimeInfo: CalendarEventTimeInfo,
        crossDayEventConfig: CrossDayEventConfig
    ): String {
        val context = App.getContext()
        var timeString = context.getString(R.string.all_day)
        val startDateTimeWithCurrentZone = calendarEventTimeInfo.startDateTimeWithCurrentZone
        val endDateTimeWithCurrentZone = calendarEventTimeInfo.endDateTimeWithCurrentZone
        // All-day events and the middle days of a cross-day event show "all day"
        if (!calendarEventTimeInfo.isAllDay) {
            timeString = when {
                // The first day shows only the start time. The last day wraps the end in the
                // "until" string, with the same date and year rules as the agenda label.
                crossDayEventConfig.isFirstDay -> DateTimeUtilities.getTimeString(
                    context,
                    startDateTimeWithCurrentZone.toLocalTime()
                )
                crossDayEventConfig.isLastDay -> context.getString(
                    R.string.str_until, DateTimeUtilities.getDateTimeString(
                        context,
                        endDateTimeWithCurrentZone,
                        !DateTimeUtilities.isSameDay(startDateTimeWithCurrentZone, endDateTimeWithCurrentZone),
                        !DateTimeUtilities.isSameYear(startDateTimeWithCurrentZone, endDateTimeWithCurrentZone)
                    )
                )
                else -> timeString
            }
        }
        // The label is always followed by a space and the string form of crossDayEventConfig.
        return "$timeString $crossDayEventConfig"
    }
}
