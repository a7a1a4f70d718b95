/*
 * Shows a protection icon tinted with a fixed color and carrying a tooltip message. A plain tap
 * runs the long-click path, so the tooltip appears without a press-and-hold.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.R

class AIDeIdentifiedButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // Registering the tooltip here is what lets performLongClick below display it.
        TooltipCompat.setTooltipText(this, context.getString(R.string.ai_de_identified_message))
        setImageResource(R.drawable.ic_de_identified_protect)
        imageTintList = ContextCompat.getColorStateList(context, R.color.LC7)

        setOnClickListener {
            // This performs the long click action which will display the tooltip
            performLongClick()
        }
    }
}
