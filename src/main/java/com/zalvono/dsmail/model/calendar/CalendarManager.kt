/*
 * Keeps an in-memory map of calendars keyed by originalId, filled from CalendarUtils storage when
 * the map is read while still null, and guarded by one read-write lock. Lookups and the display
 * list read through that map. updateCalendarList and updateCalendarState change both the map and
 * storage, and the list update also passes the changed ids to the calendar sync manager.
 */
package com.zalvono.dsmail.model.calendar

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.providers.calendar.CalendarUtils
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class CalendarManager(private val context: Context) {
    private val mapLock = ReentrantReadWriteLock()
    private var calendarMap: MutableMap<String, CalendarItem>? = null
    val calendarDisplayList: List<CalendarItem>
        get() = mapLock.read {
            return map.values
                .filter { !it.isHiddenInList }
                .sortedWith(compareBy({ !it.isDefaultCalendar }, { it.originalId != it.calId }, { it.displayName }))
        }

    private val calendarSyncManager: CalendarSyncManager?
        get() = App.getInstance().userComponent?.calendarSyncManager()

    private val map: MutableMap<String, CalendarItem>
        get() = mapLock.read {
            if (calendarMap == null) {
                loadCalendarFromStorage()
            }
            // Callers get the live mutable map, so writes through it must hold the write lock.
            return calendarMap ?: throw IllegalStateException("Required value was null.")
        }

    fun getCalendarItem(originalId: String): CalendarItem? = mapLock.read {
        return map[originalId]
    }

    private val defaultCalendarItem: CalendarItem?
        get() = mapLock.read {
            return map.values.firstOrNull { it.isDefaultCalendar }
        }

    val calendarItemForNewEvent: CalendarItem?
        get() {
            val lastCalendarId = CalendarPreferenceUtils.getLastNewEventCalendar()
            // Uses the last calendar picked for a new event; if none was saved, or that id is no
            // longer in the map, falls back to the default calendar.
            return lastCalendarId?.let { getCalendarItem(it) } ?: defaultCalendarItem
        }

    fun isCalendarHiddenInList(originalId: String): Boolean = mapLock.read {
        return map[originalId]?.isHiddenInList ?: false
    }

    fun isCalendarShow(originalId: String): Boolean = mapLock.read {
        return map[originalId]?.isShowInCal ?: false
    }

    fun isCalendarWritable(originalId: String): Boolean = mapLock.read {
        return map[originalId]?.isWritable ?: false
    }

    fun loadCalendarFromStorage() {
        mapLock.read {
            if (calendarMap == null) {
                setCalendarList(CalendarUtils.queryCalendarList(context))
            }
        }
    }

    private fun setCalendarList(list: Collection<CalendarItem>) = mapLock.write {
        calendarMap = list.associateBy(CalendarItem::originalId).toMutableMap()
    }

    fun updateCalendarList(calendarList: Collection<CalendarItem>) = mapLock.write {
        val updateCalIdList = calendarList.map { updateCal ->
            updateCal.copy(isHiddenInCal = !(map[updateCal.originalId]?.isShowInCal ?: updateCal.isShowInCal))
        }
        val idSet = updateCalIdList.map { it.originalId }.toSet()
        calendarSyncManager?.updateCalendarSyncByCalendar(idSet)
        CalendarUtils.replaceCalendars(context, updateCalIdList)
        // Replaces the whole map, so calendars missing from calendarList are dropped.
        setCalendarList(updateCalIdList)
    }

    fun updateCalendarState(originalId: String, show: Boolean) = mapLock.write {
        // Only calendars already in the map are changed in memory.
        map[originalId]?.let {
            map[originalId] = it.copy(isHiddenInCal = !show)
        }
        // Storage is updated even when originalId is not in the map.
        CalendarUtils.updateState(context, originalId, show)
    }
}
