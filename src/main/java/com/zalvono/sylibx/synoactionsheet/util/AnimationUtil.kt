/*
 * Builds the view animations that show and hide a popup. On mobile the popup slides up from one
 * full own height below its place and slides back down; on tablets it grows from zero around a
 * caller-given pixel pivot and leaves by shrinking while fading out. The public entry points only
 * pick a ViewSize; the private builders read timings from Duration and the exit scale from Ratio,
 * where every size other than SMALL gets the medium values. Every call or property read returns a
 * new Animation instance.
 */
package com.zalvono.sylibx.synoactionsheet.util

import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

internal object AnimationUtil {

    // Show
    val mediumPopupShowForMobile: Animation get() = getPopupShowForMobile(ViewSize.MEDIUM)
    fun getSmallPopupShowForMobile(): Animation = getPopupShowForMobile(ViewSize.SMALL)
    /**
     * Y runs from 1 (one own height below) to 0 relative to the view itself, so no view size is
     * needed. MEDIUM slides for 300 ms and SMALL for 180 ms, slowing down as it settles into
     * place.
     */
    private fun getPopupShowForMobile(viewSize: ViewSize): Animation {
        val duration = Duration.getMobileShowDuration(viewSize)
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            setDuration(duration)
            // The fill flags keep the final translation applied after the animation ends, so the
            // view does not snap back to its start.
            isFillEnabled = true
            fillAfter = true
            interpolator = DecelerateInterpolator()
        }
    }

    // Exit
    val mediumPopupExitForMobile: Animation get() = getPopupExitForMobile(ViewSize.MEDIUM)
    fun getSmallPopupExitForMobile(): Animation = getPopupExitForMobile(ViewSize.SMALL)
    /**
     * Mirrors the show slide: Y goes from 0 to one own height down and speeds up as it leaves,
     * taking 260 ms for MEDIUM and 155 ms for SMALL. fillAfter leaves the popup at the offset
     * position until the caller hides it.
     */
    private fun getPopupExitForMobile(viewSize: ViewSize): Animation {
        val duration = Duration.getMobileExitDuration(viewSize)
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        ).apply {
            setDuration(duration)
            isFillEnabled = true
            fillAfter = true
            interpolator = AccelerateInterpolator()
        }
    }


    fun getMediumPopupShowForTablets(pivotXValue: Float, pivotYValue: Float): Animation {
        return getPopupShowForTablets(pivotXValue, pivotYValue, ViewSize.MEDIUM)
    }

    fun getSmallPopupShowForTablets(pivotXValue: Float, pivotYValue: Float): Animation {
        return getPopupShowForTablets(pivotXValue, pivotYValue, ViewSize.SMALL)
    }

    /**
     * Scales both axes from 0 to 1 around a pivot given in pixels from the view's left and top
     * edges (ABSOLUTE), so the popup appears to grow out of that point. This takes 120 ms for
     * SMALL and 180 ms otherwise.
     */
    private fun getPopupShowForTablets(
        pivotXValue: Float,
        pivotYValue: Float,
        viewSize: ViewSize
    ): Animation {
        val duration = Duration.getTabletsShowPrimaryDuration(viewSize)
        return ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.ABSOLUTE, pivotXValue,
            Animation.ABSOLUTE, pivotYValue
        ).apply {
            setDuration(duration)
            fillAfter = true
            interpolator = DecelerateInterpolator()
        }
    }


    fun getMediumPopupExitForTablets(pivotXValue: Float, pivotYValue: Float): AnimationSet {
        return getPopupExitForTablets(pivotXValue, pivotYValue, ViewSize.MEDIUM)
    }

    fun getSmallPopupExitForTablets(pivotXValue: Float, pivotYValue: Float): AnimationSet {
        return getPopupExitForTablets(pivotXValue, pivotYValue, ViewSize.SMALL)
    }

    private fun getPopupExitForTablets(
        pivotXValue: Float,
        pivotYValue: Float,
        viewSize: ViewSize
    ): AnimationSet {
        val endRatio = Ratio.getTabletsExitScaleEndRatio(viewSize)
        // Passing false lets each child keep its own interpolator. Both children start together:
        // for SMALL the view shrinks to 0.7 over 120 ms while its alpha drops linearly to 0 over
        // 90 ms, so it is invisible before the shrink ends. MEDIUM uses 0.8, 180 ms and 120 ms.
        return AnimationSet(false).apply {
            fillAfter = true
            addAnimation(ScaleAnimation(
                1f, endRatio,
                1f, endRatio,
                Animation.ABSOLUTE, pivotXValue,
                Animation.ABSOLUTE, pivotYValue
            ).apply {
                // The exit scale takes its length from the show primary duration.
                duration = Duration.getTabletsShowPrimaryDuration(viewSize)
                fillAfter = true
                interpolator = AccelerateInterpolator()
            })
            addAnimation(AlphaAnimation(1f, 0f).apply {
                duration = Duration.getTabletsShowSecondaryDuration(viewSize)
                fillAfter = true
                interpolator = LinearInterpolator()
            })
        }
    }

    /**
     * LARGE has no branch of its own in Duration or Ratio and resolves to the medium values.
     */
    internal enum class ViewSize {
        SMALL, MEDIUM, LARGE
    }

    private object Duration {
        // Quarter screen
        const val MOBILE_QUARTERSCREEN_SHOW_MS = 180L
        const val MOBILE_QUARTERSCREEN_EXIT_MS = 155L

        // Half screen
        const val MOBILE_HALFSCREEN_SHOW_MS = 300L
        const val MOBILE_HALFSCREEN_EXIT_MS = 260L

        fun getMobileShowDuration(viewSize: ViewSize): Long = when(viewSize) {
            ViewSize.SMALL -> MOBILE_QUARTERSCREEN_SHOW_MS
            else -> MOBILE_HALFSCREEN_SHOW_MS
        }

        fun getMobileExitDuration(viewSize: ViewSize): Long = when(viewSize) {
            ViewSize.SMALL -> MOBILE_QUARTERSCREEN_EXIT_MS
            else -> MOBILE_HALFSCREEN_EXIT_MS
        }


        const val TABLETS_MEDIUM_SHOW_PRIMARY_MS = 180L
        const val TABLETS_SMALL_SHOW_PRIMARY_MS = 120L
        const val TABLETS_MEDIUM_SHOW_SECONDARY_MS = 120L
        const val TABLETS_SMALL_SHOW_SECONDARY_MS = 90L

        fun getTabletsShowPrimaryDuration(viewSize: ViewSize): Long = when(viewSize) {
            ViewSize.SMALL -> TABLETS_SMALL_SHOW_PRIMARY_MS
            else -> TABLETS_MEDIUM_SHOW_PRIMARY_MS
        }

        fun getTabletsShowSecondaryDuration(viewSize: ViewSize): Long = when(viewSize) {
            ViewSize.SMALL -> TABLETS_SMALL_SHOW_SECONDARY_MS
            else -> TABLETS_MEDIUM_SHOW_SECONDARY_MS
        }
    }

    private object Ratio {
        const val TABLETS_MEDIUM_EXIT_SCALE_END = 0.8f
        const val TABLETS_SMALL_EXIT_SCALE_END = 0.7f

        fun getTabletsExitScaleEndRatio(viewSize: ViewSize): Float = when(viewSize) {
            ViewSize.SMALL -> TABLETS_SMALL_EXIT_SCALE_END
            else -> TABLETS_MEDIUM_EXIT_SCALE_END
        }
    }
}
