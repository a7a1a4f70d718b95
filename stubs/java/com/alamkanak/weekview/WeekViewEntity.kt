/*
 * Stand-in for the week view library (package com.alamkanak.weekview, WeekViewEntity): Maven
 * Central serves only its old 1.2.6 build (com.github.alamkanak:android-week-view), written against
 * the android.support libraries and without the later API that the app calls, which no registry
 * here serves. Only the members the app
 * calls: an event chip (id, title, subtitle, time range, all-day flag, style) built from the
 * caller's data.
 */
package com.alamkanak.weekview

import java.time.LocalDateTime

sealed class WeekViewEntity {

    class Event<T> internal constructor(
        val id: Int,
        val title: CharSequence,
        val subtitle: CharSequence?,
        val startTime: LocalDateTime,
        val endTime: LocalDateTime,
        val isAllDay: Boolean,
        val style: Style,
        val data: T
    ) : WeekViewEntity() {

        class Builder<T>(private val data: T) {
            private var id = 0
            private var title: CharSequence = ""
            private var subtitle: CharSequence? = null
            internal var startTime: LocalDateTime? = null
            internal var endTime: LocalDateTime? = null
            private var isAllDay = false
            private var style = Style()

            fun setId(id: Int) = apply { this.id = id }

            fun setTitle(title: CharSequence) = apply { this.title = title }

            fun setSubtitle(subtitle: CharSequence?) = apply { this.subtitle = subtitle }

            fun setAllDay(isAllDay: Boolean) = apply { this.isAllDay = isAllDay }

            fun setStyle(style: Style) = apply { this.style = style }

            fun build(): WeekViewEntity {
                val start = checkNotNull(startTime) { "startTime is not set" }
                val end = checkNotNull(endTime) { "endTime is not set" }
                return Event(id, title, subtitle, start, end, isAllDay, style, data)
            }
        }
    }

    class Style internal constructor() {
        var backgroundColor: Int = 0xFF3D99F5.toInt()
            internal set
        var textColor: Int = 0xFFFFFFFF.toInt()
            internal set
        var borderWidth: Int = 0
            internal set
        var borderColor: Int = 0
            internal set

        class Builder {
            private val style = Style()

            fun setBackgroundColor(color: Int) = apply { style.backgroundColor = color }

            fun setTextColor(color: Int) = apply { style.textColor = color }

            fun setBorderWidth(width: Int) = apply { style.borderWidth = width }

            fun setBorderColor(color: Int) = apply { style.borderColor = color }

            fun build(): Style = style
        }
    }
}
