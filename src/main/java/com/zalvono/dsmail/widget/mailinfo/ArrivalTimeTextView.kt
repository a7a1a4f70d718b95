/*
 * A TextView that shows a message's arrival time through DateUtilities, in detailed or brief form,
 * and colors the text by read state.
 */
package com.zalvono.dsmail.widget.mailinfo

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.setTextColorRes
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date

class ArrivalTimeTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each setter replaces the whole text; the date format itself comes from DateUtilities.
     */
    fun setDetailDate(arrivalDate: Date) {
        text = DateUtilities.getDetailedDateTimeString(context, arrivalDate)
    }

    fun setBriefDate(arrivalDate: Date) {
        text = DateUtilities.getBriefDateTimeText(context, arrivalDate)
    }

    fun setIsRead(isRead: Boolean) {
        // Read messages get arrival_time_normal, unread ones get arrival_time_unread.
        @ColorRes val colorId = if (isRead) R.color.arrival_time_normal else R.color.arrival_time_unread
        setTextColorRes(colorId)
    }
}
