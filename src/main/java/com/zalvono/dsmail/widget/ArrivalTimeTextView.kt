/*
 * Shows a message's arrival time as text, formatted by DateUtilities in either a detailed or a
 * brief form, and restyles font weight and color according to read state. Both public date setters
 * go through one private setDate, and setIsRead is independent of them, so it may be called before
 * or after a date is set.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.DateUtilities
import java.util.Date

class ArrivalTimeTextView : TextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    fun setDetailDate(arrivalDate: Date) {
        setDate(arrivalDate, true)
    }

    fun setBriefDate(arrivalDate: Date) {
        setDate(arrivalDate, false)
    }

    /**
     * Unread state uses the medium sans-serif weight and the unread color, while read state uses
     * the regular weight and the normal color, so calling again with the opposite flag fully
     * reverts the styling.
     */
    fun setIsRead(isRead: Boolean) {
        val fontFamily: String
        val colorId: Int
        if (isRead) {
            fontFamily = "sans-serif"
            colorId = R.color.arrival_time_normal
        } else {
            fontFamily = "sans-serif-medium"
            colorId = R.color.arrival_time_unread
        }
        typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        setTextColor(resources.getColor(colorId))
    }

    private fun setDate(arrivalDate: Date, isDetailed: Boolean) {
        val dateText =
            if (isDetailed) DateUtilities.getDetailedDateTimeString(context, arrivalDate)
            else DateUtilities.getBriefDateTimeText(context, arrivalDate)
        text = dateText
    }
}
