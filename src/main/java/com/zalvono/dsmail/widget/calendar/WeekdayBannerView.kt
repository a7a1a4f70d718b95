/*
 * Fills a banner with a week-number chip, a date label and a parenthesized nothing-planned note
 * for one day. The init block inflates the layout, gives the chip a rounded background and applies
 * the stored week-number setting, and setDate then fills both labels for a given day. Week
 * numbering comes from the weekFields field, which the preference listener refreshes only while
 * the owner keeps registerPreferenceChange and unregisterPreferenceChange paired around the view's
 * use.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.WeekdayBannerViewBinding
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.calendar.CalendarUtils
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate

class WeekdayBannerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    // Use 24dp to a round rectangle by MaterialShapeDrawable.
    private val weekIndicatorCornerRadius = ViewUtilities.convertDpToPixel(weekIndicatorCornerRadiusDp, context)
    private val viewBinding: WeekdayBannerViewBinding
    /**
     * Week rules used to number weeks. They are replaced when week_start changes, but text already
     * shown keeps the old number until setDate runs again.
     */
    private var weekFields = CalendarUtils.getWeekFields()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * The week number is weekOfWeekBasedYear under the current weekFields, so a day in early
     * January can count as the last week of the previous year, depending on the week start. The
     * number string is put into week_num_week_view through getReplacedString.
     */
    fun setDate(localDate: LocalDate) {
        with(viewBinding) {
            // Add week number to week view.
            weekIndicator.text = localDate.get(weekFields.weekOfWeekBasedYear()).toString().let { weekNumString ->
                context.getReplacedString(R.string.week_num_week_view, weekNumString)
            }

            // Set date in this week
            dateIndicator.text = DateTimeUtilities.getDateStringWithWeek(localDate)

            // Set as current date with a different color
            val color = if (localDate == LocalDate.now()) R.color.AC4 else R.color.LC1
            // Today is judged by LocalDate.now() in the default zone at call time, so a banner set
            // before midnight keeps its highlight until setDate is called again.
            dateIndicator.setTextColor(ContextCompat.getColor(context, color))
        }
    }

    /**
     * Passes the flag to setVisibleOrGone on the label; its text is set only once, in init.
     */
    fun showNothingPlanned(show: Boolean) {
        viewBinding.nothingPlanned.setVisibleOrGone(show)
    }

    /**
     * Both this and unregisterPreferenceChange pass the same listener instance held in a field, so
     * unregistering finds it. Holding it in a field also keeps it alive, since default
     * SharedPreferences keeps its listeners weakly.
     */
    fun registerPreferenceChange() {
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    fun unregisterPreferenceChange() {
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Only week_start and show_week_number are handled. week_start just swaps weekFields, while
     * show_week_number updates the chip at once.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _: SharedPreferences?, key: String? ->
            when (key) {
                "week_start" -> this.weekFields = CalendarUtils.getWeekFields()
                "show_week_number" -> this.updateWeekIndicatorVisibility()
                else -> {}
            }
        }

    /**
     * Reads the setting anew on every call, so the chip matches the value stored at that moment.
     */
    private fun updateWeekIndicatorVisibility() {
        viewBinding.weekIndicator.setVisibleOrGone(PreferenceUtilities.getShowWeekNumber())
    }

    companion object {
        /**
         * Used with String.format in init to wrap the nothing-planned text in parentheses.
         */
        private const val PARENTHESES_FORMAT = "(%s)"
        private const val weekIndicatorCornerRadiusDp = 24F
    }

    /**
     * Runs after the property initializers above it, so weekIndicatorCornerRadius and the listener
     * already exist here.
     */
    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.AC107))
        viewBinding = WeekdayBannerViewBinding.inflate(LayoutInflater.from(context), this)
        // Gives the week chip its own background, with all four corners at the same radius and
        // fill color LC9, separate from the banner's AC107 background.
        ShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, weekIndicatorCornerRadius).build()
            .let { shapeAppearanceModel ->
                MaterialShapeDrawable(shapeAppearanceModel).let { materialShapeDrawable ->
                    materialShapeDrawable.fillColor = context.getColorStateList(R.color.LC9)
                    ViewCompat.setBackground(viewBinding.weekIndicator, materialShapeDrawable)
                }
            }
        // Applies the stored setting once at creation; later changes arrive only through the
        // listener.
        updateWeekIndicatorVisibility()

        with(viewBinding.nothingPlanned) {
            text = String.format(PARENTHESES_FORMAT, context.getString(R.string.nothing_planned))
        }
    }
}
