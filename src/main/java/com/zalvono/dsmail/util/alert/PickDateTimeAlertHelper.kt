/*
 * Shows a dialog for choosing a date and time, keeping the working value in mutableTime and
 * handing it to the caller only when OK is pressed. Tapping the date or time row opens a picker
 * fragment that reports back through onPickDate or onPickTime, which update mutableTime and
 * refresh the two text views. showAlert must run first, because it sets the starting value and
 * creates the dialog that every other method looks up views in.
 */
package com.zalvono.dsmail.util.alert

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.ext.toDate
import com.zalvono.dsmail.ext.toLocalDate
import com.zalvono.dsmail.fragments.DatePickerFragment
import com.zalvono.dsmail.fragments.TimePickerFragment
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date

class PickDateTimeAlertHelper(
    private val context: Context,
    private val fragmentManager: FragmentManager
) : DatePickerFragment.Callbacks, TimePickerFragment.Callbacks {

    /**
     * Shared working value read by the pickers, the text views and the OK button; each showAlert
     * call overwrites it with the caller's base value.
     */
    private var mutableTime = LocalDateTime.now()
    private var dialog: AlertDialog? = null

    fun showAlert(baseDateTime: LocalDateTime, onPickDateTime: (LocalDateTime) -> Unit) {
        mutableTime = baseDateTime

        dialog = AlertUtil.provideBuilder(context)
            .setView(R.layout.layout_pick_date_time_dialog)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                onPickDateTime(mutableTime)
            }
            .setNegativeButton(R.string.str_cancel, null)
            .create()

        // Views from setView are only inflated once the dialog is shown, so the date and time rows
        // are looked up in the show listener rather than before show().
        dialog?.setOnShowListener {
            setupDialogButtons()
        }

        dialog?.show()
        // Runs after show() so the text views already exist and display the base value at once.
        updateDateTimeText()
    }

    private fun setupDialogButtons() {
        val dateButton = dialog?.findViewById<ConstraintLayout>(R.id.date_button)
        val timeButton = dialog?.findViewById<ConstraintLayout>(R.id.time_button)

        dateButton?.setOnClickListener {
            showDatePicker()
        }
        timeButton?.setOnClickListener {
            showTimePicker()
        }
    }

    private fun showDatePicker() {
        val date = mutableTime.toDate()
        // The date picker offers no date earlier than today (newInstance takes it as fromDate).
        val maxDate = LocalDateTime.now().toDate()

        // The tag is empty and unused, since onPickDate ignores it.
        val datePickerFragment = DatePickerFragment.newInstance("", date, maxDate, null).apply {
            setCallbacks(this@PickDateTimeAlertHelper)
        }
        datePickerFragment.showWithCheck(fragmentManager, "")
    }

    private fun showTimePicker() {
        val timePickerFragment = TimePickerFragment.newInstance("", mutableTime.hour, mutableTime.minute).apply {
            setCallbacks(this@PickDateTimeAlertHelper)
        }
        timePickerFragment.showWithCheck(fragmentManager, "")
    }

    private fun updateDateTimeText() {
        val dateTextView = dialog?.findViewById<TextView>(R.id.date_text_view)
        val timeTextView = dialog?.findViewById<TextView>(R.id.time_text_view)

        dateTextView?.text = DateTimeUtilities.getDateString(mutableTime.toLocalDate())
        timeTextView?.text = DateTimeUtilities.getTimeString(context, mutableTime.toLocalTime())
    }

    override fun onPickDate(tag: String, date: Date) {
        val localDate = date.toLocalDate()
        // with(LocalDate) replaces only the date and keeps the hour and minute already chosen.
        mutableTime = mutableTime.with(localDate)
        updateDateTimeText()
    }

    override fun onPickTime(tag: String, hourOfDay: Int, minute: Int) {
        val newLocalTime = LocalTime.of(hourOfDay, minute)
        val newLocalDateTime = mutableTime.with(newLocalTime)

        // Times less than three minutes ahead are dropped silently: at 10:00:00 today, picking
        // 10:02 is ignored and the text stays, while 10:03 is accepted. Changing only the date
        // goes through onPickDate, which has no such check.
        if (newLocalDateTime.isBefore(LocalDateTime.now().plusMinutes(3))) {
            return
        }

        mutableTime = newLocalDateTime
        updateDateTimeText()
    }
}
