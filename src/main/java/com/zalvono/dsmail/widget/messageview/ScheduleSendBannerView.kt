/*
 * Renders a rounded banner for a scheduled message, with a description, an indicator icon and an
 * action button. Its look switches between a normal state and a failed state, held in
 * isScheduleSendFailed. setupView rebuilds the background, icon and button from that flag, and
 * runs in onFinishInflate and whenever setScheduleFailed changes the flag. The description is not
 * rebuilt when the flag changes, so setDateDescription must be called after setScheduleFailed for
 * the wording to match the state. Button clicks go to the listener, which MessageWebView sets.
 */
package com.zalvono.dsmail.widget.messageview

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ScheduleSendMessageBannerViewBinding
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date

class ScheduleSendBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * In dp, converted to pixels in init.
         */
        private const val VIEW_PADDING = 16f
        /**
         * The alpha values use a 0–255 scale: 25/255 is about 10%, 51/255 is 20%, and 255 is fully
         * opaque.
         */
        private const val ALPHA_PERCENT_10 = 25
        private const val ALPHA_PERCENT_20 = 51
        private const val OPAQUE = 255
    }

    fun interface ScheduleSendBannerListener {
        fun onCancelScheduleSend()
    }

    private val viewBinding = ScheduleSendMessageBannerViewBinding.inflate(LayoutInflater.from(context), this)
    private val description: TextView = viewBinding.tvDescription
    private val indicatorIcon: ImageView = viewBinding.ivIndicator
    private val actionButton: TextView = viewBinding.actionButton
    private var listener: ScheduleSendBannerListener? = null
    private val theme: Resources.Theme = context.theme

    /**
     * Starts false, so the first setupView draws the normal state.
     */
    private var isScheduleSendFailed = false

    /**
     * Reads the current configuration on every access, so each rebuild follows the active night
     * mode.
     */
    private val isDarkTheme get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    init {
        // For example, at density 2.0, 16dp becomes 32px. toInt truncates any fraction.
        val paddingPixel = ViewUtilities.convertDpToPixel(VIEW_PADDING, context).toInt()
        setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupView()

        // listener is read at click time, so it may be set before or after inflation. A null
        // listener ignores the click.
        actionButton.setOnClickListener {
            listener?.onCancelScheduleSend()
        }
    }

    fun setListener(listener: ScheduleSendBannerListener) {
        this.listener = listener
    }

    fun setScheduleFailed(isScheduleFailed: Boolean) {
        // Rebuilding only on a real change avoids recreating drawables for a repeated value.
        if (isScheduleFailed != isScheduleSendFailed) {
            isScheduleSendFailed = isScheduleFailed
            setupView()
        }
    }

    fun setDateDescription(scheduledDate: Date) {
        description.text = getScheduleDescriptionString(scheduledDate)
    }

    private fun setupView() {
        setupBackground()
        setupIndicatorIcon()
        setupActionButton()
    }

    private fun setupBackground() {
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ViewUtilities.convertDpToPixel(8f, context)
            setColor(resources.getColor(if(isScheduleSendFailed) R.color.LC105 else R.color.AC102, theme))
            // Alpha is 51 when failed in the dark theme, 25 when failed in the light theme, and
            // 255 otherwise.
            alpha = if (isScheduleSendFailed) if (isDarkTheme) ALPHA_PERCENT_20 else ALPHA_PERCENT_10 else OPAQUE
        }
        viewBinding.root.background = background
    }

    private fun setupIndicatorIcon() {
        val indicatorIcon = ResourcesCompat.getDrawable(resources, if (isScheduleSendFailed) R.drawable.ic_schedule_send_failed else R.drawable.ic_schedule_send, theme)
        // Only the normal icon is tinted with LC6. The failed icon keeps its own colors.
        indicatorIcon?.also {
            if (!isScheduleSendFailed) {
                it.setTintList(resources.getColorStateList(R.color.LC6, theme))
            }
        }
        // A null drawable clears the image.
        this.indicatorIcon.setImageDrawable(indicatorIcon)
    }

    private fun setupActionButton() {
        val textColor = if (isScheduleSendFailed) R.color.LC105 else R.color.AC4
        val buttonText = if (isScheduleSendFailed) R.string.action_schedule_send_revert else R.string.action_schedule_send_cancel
        actionButton.setTextColor(ResourcesCompat.getColor(resources, textColor, theme))
        actionButton.setText(buttonText)
    }

    private fun getScheduleDescriptionString(date: Date): String {
        // The string is chosen by the flag at call time, and the date text from DateUtilities
        // fills its format argument.
        val descriptionStringRes = if (isScheduleSendFailed) R.string.schedule_send_banner_fail_description else R.string.schedule_send_banner_description
        return resources.getString(
            descriptionStringRes,
            DateUtilities.getScheduleSendDateTimeString(context, date)
        )
    }
}
