/*
 * Shows a date picker dialog and reports the picked date to a Callbacks receiver. The initial
 * date, optional min/max bounds and a caller tag are read from the argument bundle that
 * newInstance builds. The receiver comes from onAttach (host activity first, else parent fragment)
 * or from setCallbacks, and onDetach clears it, so a pick made after detach is dropped. The
 * reported date is set to the start of its day.
 */
package com.zalvono.dsmail.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Calendar
import java.util.Date

class DatePickerFragment : BaseDialogFragment() {

    private var mCallbacks: Callbacks? = null

    private lateinit var mTag: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callbacks) {
            setCallbacks(context)
        } else {
            (parentFragment as? Callbacks)?.let { setCallbacks(it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArgument()

        // mTag must be set here, before the dialog can fire mListener, which reads it; a missing
        // tag becomes an empty string.
        mTag = args.getString(EXTRA_TAG, "")

        // A missing or non-Date value makes the picker open on the current date.
        var date = args.getSerializable(EXTRA_DATE) as? Date ?: Calendar.getInstance().time
        val fromDate = args.getSerializable(EXTRA_FROM_DATE) as? Date
        val toDate = args.getSerializable(EXTRA_TO_DATE) as? Date

        val calendar = Calendar.getInstance()
        calendar.time = date

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(requireActivity(), mListener, year, month, day)
        val datePicker = dialog.datePicker
        // maxDate and minDate take epoch milliseconds; each bound is applied only when it was
        // given.
        toDate?.let {
            datePicker.maxDate = it.time
        }
        fromDate?.let {
            datePicker.minDate = it.time
        }

        return dialog
    }

    override fun onDetach() {
        mCallbacks = null
        super.onDetach()
    }

    private val mListener =
        DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val calendar = Calendar.getInstance()
            // Sets the calendar to year, month and day; the month is zero-based as the picker
            // delivers it, so 5 March 2024 arrives as month 2. The time of day still comes from
            // getInstance until the next line resets it.
            calendar[year, month] = day
            DateUtilities.setWithTimeAtStartOfDay(calendar)
            val date = calendar.time
            // With no receiver attached, the pick is silently ignored.
            mCallbacks?.onPickDate(mTag, date)
        }

    fun setCallbacks(callbacks: Callbacks) {
        mCallbacks = callbacks
    }

    /**
     * Receives the picked date; implemented by the host activity or the
     * parent fragment.
     */
    fun interface Callbacks {
        /**
         *
         * @param tag tag determine who summons this dialog fragment
         * @param date picked date
         */
        fun onPickDate(tag: String, date: Date)
    }

    companion object {
        private const val EXTRA_DATE = "date"
        private const val EXTRA_FROM_DATE = "from_date"
        private const val EXTRA_TO_DATE = "to_date"
        private const val EXTRA_TAG = "tag"
        const val DEFAULT_PICK_START_TAG = "start_date"
        const val DEFAULT_PICK_END_TAG = "end_date"

        /**
         * A null fromDate or toDate is stored as null, and onCreateDialog's `as? Date` read turns
         * it back into no bound.
         */
        fun newInstance(tag: String, date: Date, fromDate: Date?, toDate: Date?): DatePickerFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_DATE, date)
            args.putSerializable(EXTRA_FROM_DATE, fromDate)
            args.putSerializable(EXTRA_TO_DATE, toDate)
            args.putString(EXTRA_TAG, tag)

            val fragment = DatePickerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
