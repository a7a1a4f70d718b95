/*
 * Extends the library CalendarView so the current month page fills the view's height and passes on
 * custom clicks. When a month page is selected, on the first post, and when layout changes, it
 * finds the current MailPlusFullMonthView. It then divides the height left below the week bar by
 * that month's line count and sets the result as the item height. Page selection and the first
 * post also hand the custom click listener to the page. destroy clears the listener and
 * unregisters the page listener.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.WeekBar
import com.zalvono.dsmail.R

class MailPlusCalendarView(context: Context, attrs: AttributeSet) : CalendarView(context, attrs) {

    private var onCustomClick: ((MailPlusFullMonthView.ClickTarget) -> Unit)? = null

    private val defaultWeekNumberViewWidth by lazy {
        resources.getDimensionPixelOffset(R.dimen.month_week_number_view_width)
    }

    private val defaultWeekBarHeight by lazy {
        resources.getDimensionPixelOffset(R.dimen.month_view_week_bar_height)
    }

    // The library keeps its week bar private, so it is read by reflection.
    private val weekBar by lazy {
        // Yields null if the field is missing or does not hold a WeekBar. In that case
        // showWeekNumberView changes only the calendar padding.
        try {
            val mWeekBarField = CalendarView::class.java.getDeclaredField("mWeekBar")
            mWeekBarField.isAccessible = true
            val value = mWeekBarField.get(this)
            value as? WeekBar
        } catch (e: NoSuchFieldException) {
            null
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            setListenerAndItemHeight()
        }
    }

    init {
        monthViewPager.addOnPageChangeListener(pageChangeListener)
        // Deferred with post because during init measuredHeight is still 0 and the pager's pages
        // may not exist yet.
        post { setListenerAndItemHeight() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            updateCurrentMonthItemHeight()
        }
    }

    fun setCustomClickListener(listener: (MailPlusFullMonthView.ClickTarget) -> Unit) {
        onCustomClick = listener
    }

    fun showWeekNumberView(show: Boolean) {
        val leftPadding = if (show) defaultWeekNumberViewWidth else 0
        setCalendarPaddingLeft(leftPadding)
        // Keeps the week bar's right padding and sets its top and bottom padding to 0.
        weekBar?.let { it.setPadding(leftPadding, 0, it.paddingRight, 0) }
    }

    fun updateCurrentMonthItemHeight() {
        findCurrentMonthView()?.let { mailPlusFullMonthView ->
            val lineCount = mailPlusFullMonthView.getLineCount()
            setupItemHeight(lineCount)
        }
    }

    fun destroy() {
        onCustomClick = null
        monthViewPager.removeOnPageChangeListener(pageChangeListener)
    }

    private fun setListenerAndItemHeight() {
        findCurrentMonthView()?.let { mailPlusFullMonthView ->
            mailPlusFullMonthView.setCustomClickListener { onCustomClick?.invoke(it) }
            val lineCount = mailPlusFullMonthView.getLineCount()

            setupItemHeight(lineCount)
        }
    }

    private fun setupItemHeight(lineCount: Int) {
        // For example, a measuredHeight of 900, a week bar of 60 and 6 lines give (900-60)/6 = 140
        // px per row, with integer division dropping any remainder. lineCount must be nonzero.
        val itemHeight = (measuredHeight - defaultWeekBarHeight) / lineCount
        setCalendarItemHeight(itemHeight)
    }

    private fun findCurrentMonthView(): MailPlusFullMonthView? {
        val currentItem = monthViewPager.currentItem
        // Looks up the page whose tag equals the current pager position. A page that is missing or
        // of another type yields null, and callers then do nothing.
        val view = monthViewPager.findViewWithTag<View>(currentItem)
        return view as? MailPlusFullMonthView
    }
}
