package com.zalvono.sylib.ui3.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that reports a selection only when an entry is chosen (its popup sets the selection),
 * also when the entry already selected is chosen again. The position it takes when it is first laid
 * out is not reported.
 */
class ReSelectableSpinner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.spinnerStyle
) : AppCompatSpinner(context, attrs, defStyleAttr) {

    private var isChosen = false

    override fun setSelection(position: Int) {
        val isSame = position == selectedItemPosition
        isChosen = true
        super.setSelection(position)
        if (isSame) {
            notifyReselected(position)
        }
    }

    override fun setSelection(position: Int, animate: Boolean) {
        val isSame = position == selectedItemPosition
        isChosen = true
        super.setSelection(position, animate)
        if (isSame) {
            notifyReselected(position)
        }
    }

    override fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        super.setOnItemSelectedListener(listener?.let { ChosenOnly(it) })
    }

    private fun notifyReselected(position: Int) {
        onItemSelectedListener?.onItemSelected(this, selectedView, position, getItemIdAtPosition(position))
    }

    /** Passes on a report only when it follows a choice. */
    private inner class ChosenOnly(private val listener: OnItemSelectedListener) : OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (isChosen) {
                isChosen = false
                listener.onItemSelected(parent, view, position, id)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = listener.onNothingSelected(parent)
    }
}
