package com.zalvono.sylib.ui3.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that reports a selection also when the item already selected is chosen again.
 */
class ReSelectableSpinner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.spinnerStyle
) : AppCompatSpinner(context, attrs, defStyleAttr) {

    override fun setSelection(position: Int) {
        val isSame = position == selectedItemPosition
        super.setSelection(position)
        if (isSame) {
            notifyReselected(position)
        }
    }

    override fun setSelection(position: Int, animate: Boolean) {
        val isSame = position == selectedItemPosition
        super.setSelection(position, animate)
        if (isSame) {
            notifyReselected(position)
        }
    }

    private fun notifyReselected(position: Int) {
        onItemSelectedListener?.onItemSelected(this, selectedView, position, getItemIdAtPosition(position))
    }
}
