/*
 * A settings row that shows mail storage use as a progress bar with a text line below it. The
 * quota data and the row's views arrive separately: setUsage stores the info, and onBindViewHolder
 * finds the views. Both paths call bindView, which does nothing until both are present, so either
 * can come first. With animation, the bar moves from its current progress to the new percentage
 * and the colors are recomputed on every frame. When it ends, showOnView applies the final state,
 * and any running animation is cancelled before each new bind.
 */
package com.zalvono.dsmail.widget.preference

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.setTextColorRes
import com.zalvono.dsmail.model.data.MailClientQuotaInfo
import com.zalvono.dsmail.util.StringUtil

class QuotaUsagePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    companion object {
        private val COLOR_RES_ID_NORMAL = R.color.AC4

        private val COLOR_RES_ID_NORMAL_TEXT = R.color.LC1

        private val COLOR_RES_ID_WARNING = R.color.AC1

        private val COLOR_RES_ID_ALERT = R.color.LC104

        /**
         * Maps each status to a bar color. Full and High share the alert color.
         */
        private val sProgressColors: Map<MailClientQuotaInfo.Status, Int> = mapOf(
                MailClientQuotaInfo.Status.Low to COLOR_RES_ID_NORMAL,
                MailClientQuotaInfo.Status.Warning to COLOR_RES_ID_WARNING,
                MailClientQuotaInfo.Status.High to COLOR_RES_ID_ALERT,
                MailClientQuotaInfo.Status.Full to COLOR_RES_ID_ALERT
        )
    }

    private var tvDesc: TextView? = null
    private var barUsage: ProgressBar? = null
    private var animator: ObjectAnimator? = null

    /**
     * This is the last info passed to setUsage. It is kept so a later view bind can redraw it.
     */
    private var boundQuotaInfo: MailClientQuotaInfo? = null

    init {
        layoutResource = R.layout.pref_quota_usage
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        tvDesc = itemView.findViewById(R.id.txt_desc)
        barUsage = itemView.findViewById(R.id.quota_usage_bar)
        // A (re)bound row shows the stored info at once, without animating from whatever progress
        // the fresh views start at.
        bindView(false)
    }

    fun setUsage(info: MailClientQuotaInfo, animation: Boolean = true) {
        boundQuotaInfo = info
        bindView(animation)
    }

    private fun bindView(animation: Boolean) {
        val info = boundQuotaInfo ?: return
        val bar = barUsage ?: return
        val desc = tvDesc ?: return

        // Cancelling first stops an older animation from applying its final state over this newer
        // bind. onAnimationCancel does nothing, so the bind below overwrites that animation's last
        // frame.
        animator?.cancel()
        animator = null

        val usage = info.percentage
        // The bar's current value is the start point, so an interrupted animation continues from
        // where it stopped. If it already equals the target, nothing is animated.
        val prevUsage = bar.progress

        if (animation && usage != prevUsage) {
            animateProgress(info, usage, prevUsage, bar, desc)
        } else {
            showOnView(info, bar, desc)
        }
    }

    private fun showOnView(info: MailClientQuotaInfo, bar: ProgressBar, desc: TextView) {
        bar.progress = info.percentage
        setDescriptionText(desc, info)
        changeColorByQuotaInfo(bar, desc, info)
    }

    private fun setDescriptionText(desc: TextView, info: MailClientQuotaInfo) {
        val context = context
        desc.text = context.getReplacedString(R.string.account_quota_usage,
                StringUtil.byteToUnitString(info.usageByte, precision = 1),
                StringUtil.byteToUnitString(info.limitByte, precision = 1))
    }

    private fun changeColorByQuotaInfo(bar: ProgressBar, desc: TextView, info: MailClientQuotaInfo) {
        // The bar color comes from the status, but the text color comes from isAlert alone.
        setColorByStatus(bar, info.status)
        desc.setTextColorRes(if (info.isAlert) COLOR_RES_ID_ALERT else COLOR_RES_ID_NORMAL_TEXT)
    }

    private fun animateProgress(info: MailClientQuotaInfo, targetProgress: Int,
                                prevProgress: Int, bar: ProgressBar, desc: TextView, duration: Long = 700) {
        // The text is set once, up front, with the final numbers. Only the bar and the colors
        // change per frame.
        setDescriptionText(desc, info)
        val animator = ObjectAnimator.ofInt(bar, "progress", prevProgress, targetProgress)
        animator.duration = duration
        animator.addUpdateListener {
            val progress = it.animatedValue as Int
            // Converts the animated percent back to bytes. For example, a 1000-byte limit at
            // progress 40 gives 400.
            val newUsage = info.limitByte * progress / 100
            // A temporary info with the same limit and warning threshold, so status and isAlert
            // match the intermediate usage and colors change as thresholds are crossed.
            val newInfo = MailClientQuotaInfo(info.limitByte, newUsage, info.warningByte)
            bar.progress = newInfo.percentage
            changeColorByQuotaInfo(bar, desc, newInfo)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                showOnView(info, bar, desc)
            }

            override fun onAnimationCancel(animator: Animator) {
                // do nothing
            }

            override fun onAnimationRepeat(animator: Animator) {
                // do nothing
            }

            override fun onAnimationStart(animator: Animator) {
                // do nothing
            }
        })
        animator.start()
        // Kept so the next bindView can cancel it.
        this.animator = animator
    }

    private fun setColorByStatus(bar: ProgressBar, status: MailClientQuotaInfo.Status) {
        // A status missing from the map falls back to the normal color.
        val colorResId = sProgressColors[status] ?: COLOR_RES_ID_NORMAL
        bar.progressTintList = ContextCompat.getColorStateList(bar.context, colorResId)
    }
}
