/*
 * Turns a swipe on an agenda row into a request to the host fragment to hide that event, logged as
 * a swipe-triggered hide.
 */
package com.zalvono.dsmail.fragments

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.widget.CalendarAgendaSwipeToDeleteCallback

class AgendaSwipeDeleteCallback(context: Context, private val fragment: BaseAgendaViewFragment) :
    CalendarAgendaSwipeToDeleteCallback(context) {
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // If getItemSafely returns null for the holder's position, the swipe is dropped and
        // nothing else happens.
        val item =
            fragment.agendaViewAdapter.getItemSafely(viewHolder.bindingAdapterPosition) ?: return
        // Only Normal rows carry this identifier; any other row type gives null, so no event is
        // toggled.
        val eventDateTimeIdentify = (item as? AgendaCalendarEventViewState.Normal)?.eventDateTimeIdentify
        if (eventDateTimeIdentify != null) {
            fragment.onToggleEventVisibility(
                eventDateTimeIdentify, FireBaseEvent.HideCalendarEventEntry.SWIPE
            )
        }
    }
}
