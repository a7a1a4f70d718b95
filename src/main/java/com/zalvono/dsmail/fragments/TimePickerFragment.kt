/*
 * Shows a time picker whose initial hour, minute and a caller-chosen tag arrive through the
 * argument bundle. onCreateDialog reads them and wires mListener, which reports the chosen time
 * with that tag to whichever Callbacks onAttach found, so one receiver can tell pickers apart,
 * such as the start and end tags below.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import com.zalvono.dsmail.ext.requireArgument

/**
 * Will find the callback for time pick action in following order:
 *
 * (1) Calling activity
 * (2) Calling fragment
 */
class TimePickerFragment : BaseDialogFragment() {

    companion object {

        private const val EXTRA_TAG = "tag"
        private const val EXTRA_HOUR = "hour"
        private const val EXTRA_MIN = "min"

        const val DEFAULT_PICK_START_TAG = "start_time"
        const val DEFAULT_PICK_END_TAG = "end_time"

        fun newInstance(tag: String, hour: Int, min: Int): TimePickerFragment {
            val bundle = Bundle().apply {
                putString(EXTRA_TAG, tag)
                putInt(EXTRA_HOUR, hour)
                putInt(EXTRA_MIN, min)
            }
            return TimePickerFragment().apply {
                arguments = bundle
            }
        }
    }

    interface Callbacks {
        fun onPickTime(tag: String, hourOfDay: Int, minute: Int)
    }

    /**
     * Reads mTag only when it fires, so it relies on onCreateDialog having set it first; with no
     * receiver attached the pick is silently dropped.
     */
    private val mListener: TimePickerDialog.OnTimeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        mCallbacks?.onPickTime(mTag, hourOfDay, minute)
    }

    private lateinit var mTag: String

    private var mCallbacks: Callbacks? = null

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
        // A missing tag falls back to the given default instead of null.
        mTag = args.getString(EXTRA_TAG, "")
        val hour = args.getInt(EXTRA_HOUR)
        val min = args.getInt(EXTRA_MIN)

        // The false argument makes the dialog use 12-hour rather than 24-hour display.
        return TimePickerDialog(activity, mListener, hour, min, false)
    }

    override fun onDetach() {
        mCallbacks = null
        super.onDetach()
    }

    fun setCallbacks(callbacks: Callbacks) {
        mCallbacks = callbacks
    }
}
