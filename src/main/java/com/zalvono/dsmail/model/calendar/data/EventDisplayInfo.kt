/*
 * Turns a calendar event's view state into the look of its block: border width, background color,
 * title color and a styled title. The secondary constructor picks which color string to keep. Each
 * getter resolves that string through CalendarColorMap and then branches on the invite status, so
 * the four getters can be called in any order. Instances are Serializable with a fixed
 * serialVersionUID.
 */
package com.zalvono.dsmail.model.calendar.data

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import androidx.core.content.res.ResourcesCompat
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.util.ColorUtil
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.widget.span.CustomTypefaceSpan
import java.io.Serializable

data class EventDisplayInfo(
    val isVisibleEvent: Boolean,
    private val colorString: String,
    private val inviteStatus: CalendarInviteStatus,
    private val eventTitle: String,
) : Serializable {

    companion object {
        private const val TYPE_FACE_PATH = "icomoon.ttf"
        /**
         * One glyph, drawn only through the typeface loaded from TYPE_FACE_PATH.
         */
        private const val HIDE_ICON = "\ue900"
        private const val serialVersionUID = -7038837930744727918L
    }

    constructor(calendarEventViewState: CalendarEventViewState) : this(
        isVisibleEvent = calendarEventViewState.isVisibleEvent,
        colorString = if (calendarEventViewState.eventColor.isEmpty()) {
            calendarEventViewState.calendarColor
        } else {
            calendarEventViewState.eventColor
        },
        inviteStatus = calendarEventViewState.inviteStatus,
        eventTitle = calendarEventViewState.summary
    )

    fun getEventBorder(context: Context): Border {
        val color: Int = CalendarColorMap.getColor(this.colorString)

        // Unknown and accepted events get no border; every other status gets a 1dp stroke.
        // ViewUtilities converts it to pixels, and toInt truncates the result.
        val needRemoveBorder =
            (this.inviteStatus.isUnknown || this.inviteStatus.isAccepted)
        val strokeWidth = if (needRemoveBorder) 0f else 1f
        return Border(
            ViewUtilities.convertDpToPixel(strokeWidth, context).toInt(),
            color
        )
    }

    fun getSpannableTitle(context: Context): CharSequence {
        // A hidden event gets the icon prefix, and a declined event gets its title struck through;
        // the two can apply together.
        val showHiddenIcon = !this.isVisibleEvent
        val isStrikeThrough = this.inviteStatus.isDeclined
        return createFullEventTitleSpannable(
            showHiddenIcon,
            isStrikeThrough,
            this.eventTitle,
            context
        )
    }

    fun getBackgroundColor(context: Context): Int {
        val basicColor: Int = CalendarColorMap.getColor(this.colorString)
        return getEventBackgroundColor(this.inviteStatus, basicColor, context)
    }

    fun getTitleColor(context: Context): Int {
        val basicColor: Int = CalendarColorMap.getColor(this.colorString)
        return getEventTextColor(this.inviteStatus, basicColor, context)
    }

    private fun createFullEventTitleSpannable(
        hasHiddenIcon: Boolean,
        isStrikeThrough: Boolean,
        eventTitle: String,
        context: Context
    ): CharSequence {

        // The typeface is read from assets again on every call.
        val typeface = Typeface.createFromAsset(
            context.assets,
            TYPE_FACE_PATH
        )

        // The icon is a single char at index 0, followed by a space, so the typeface span below
        // covers exactly [0,1).
        val fixedTitle =
            if (hasHiddenIcon) "$HIDE_ICON $eventTitle" else eventTitle

        val spannable = SpannableString(fixedTitle)
        if (hasHiddenIcon) {
            spannable.setSpan(CustomTypefaceSpan(typeface!!), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (isStrikeThrough) {
            // The strikethrough starts after the icon, so it covers the space and the title. For
            // example, a hidden, declined "Lunch" gives icon+" Lunch", length 7, and the span is
            // [1,7).
            spannable.setSpan(
                StrikethroughSpan(),
                if (hasHiddenIcon) 1 else 0,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }

    private fun getEventBackgroundColor(
        inviteStatus: CalendarInviteStatus,
        basicColor: Int,
        context: Context
    ): Int {
        // For tentative events the basic color is blended with the LC13 color, using an opacity
        // taken from a dimen resource.
        val tentativeOpacity =
            ResourcesCompat.getFloat(context.resources, R.dimen.tentative_opacity).toDouble()
        val white = context.getColor(R.color.LC13)
        return when (inviteStatus) {
            CalendarInviteStatus.UNKNOWN,
            CalendarInviteStatus.ACCEPTED,
            CalendarInviteStatus.DECLINED -> basicColor
            CalendarInviteStatus.TENTATIVE -> ColorUtil.generateOpaqueColorWithAlpha(basicColor, white, tentativeOpacity)
            // Needs-action events get a plain background; their text falls to the basic color in
            // getEventTextColor.
            CalendarInviteStatus.NEEDS_ACTION -> white
        }
    }

    private fun getEventTextColor(
        inviteStatus: CalendarInviteStatus,
        baseColor: Int,
        context: Context
    ): Int {
        // Statuses that fill the background with the basic color use the fixed LC4 text color.
        // Tentative and needs-action events instead take the basic color as their text color.
        return when (inviteStatus) {
            CalendarInviteStatus.UNKNOWN,
            CalendarInviteStatus.ACCEPTED,
            CalendarInviteStatus.DECLINED -> context.getColor(R.color.LC4)
            else -> baseColor
        }
    }
}
