package com.zalvono.dsmail.fragments

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalvono.dsmail.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.ranges.coerceIn

/**
 * A bottom sheet for Ai Writer, which:
 * 1. Forwards touch events outside the sheet to the parent fragment's view.
 * 2. Provides a way to set the expand state: STATE_COLLAPSED or STATE_EXPANDED.
 */
open class PersistentBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        private const val SET_EXPAND_DELAY_MILLI: Long = 100
    }

    private val bottomSheet: View by lazy {
        // Valid only after the dialog exists. checkNotNull throws if it is read earlier or if the
        // sheet view is missing.
        checkNotNull(dialog?.findViewById<View>(R.id.design_bottom_sheet))
    }
    private val bottomSheetBehavior: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheet)
    }
    private val bottomSheetCallback: BottomSheetCallback = object : BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {}

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            calculateHeightAndNotifyChange(slideOffset)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.PersistentBottomSheetDialogStyle
        )
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.findViewById<View>(R.id.touch_outside)?.let {
            it.setOnTouchListener { _, event ->
                // Forward touches outside the sheet to the parent fragment's view.
                parentFragment?.view?.dispatchTouchEvent(event)
                // Returning true stops the view's own click handling, so touches outside never
                // dismiss the dialog.
                true
            }
        }

        // Set initial min height
        setMinHeight()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)

        // Initial height calculation after the sheet is laid out
        bottomSheet.post { onHeightChange(bottomSheet.height) }
    }

    override fun onDestroyView() {
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
        // Height 0 tells subclasses the sheet is gone so they can reset their layout.
        onHeightChange(0)

        super.onDestroyView()
    }

    /**
     * Set the min height of this bottom sheet.
     */
    private fun setMinHeight() {
        // The peek (collapsed) height is the same dimension used as the minimum in the height
        // calculation.
        bottomSheetBehavior
            .peekHeight = resources.getDimensionPixelOffset(R.dimen.ai_writer_bottom_sheet_min_height)
    }

    /**
     * Enable/Disable drag event to drag bottom sheet.
     *
     * @param enable
     */
    protected fun enableDrag(enable: Boolean) {
        bottomSheetBehavior.isDraggable = enable
    }

    /**
     * Set expand state of this bottom sheet.
     * On Android 10 and below the state is set after a short delay.
     * @param expanded true: STATE_EXPANDED, false: STATE_COLLAPSED
     */
    protected fun setExpandState(expanded: Boolean) {
        val targetState = if (expanded) {
            BottomSheetBehavior.STATE_EXPANDED
        } else {
            BottomSheetBehavior.STATE_COLLAPSED
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Above API 29 the state is set with no delay; on API 29 and below it waits 100 ms.
            val delayMillis: Long? = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) null else SET_EXPAND_DELAY_MILLI
            delay(delayMillis ?: 0)
            bottomSheetBehavior.setState(targetState)
        }
    }

    /**
     * This method will be called when the height of this bottom sheet changes.
     * Child class can override this method to change its own layout.
     * @param height current height of this bottom sheet.
     */
    protected open fun onHeightChange(height: Int) {}

    /**
     * Calculate current height of this bottom sheet dialog fragment and
     * notify the height change.
     */
    protected fun calculateHeightAndNotifyChange() {
        // An offset of 1 reports the sheet's full current height.
        calculateHeightAndNotifyChange(1f)
    }

    private fun calculateHeightAndNotifyChange(slideOffset: Float) {
        // Posting reads the height after the pending layout pass.
        bottomSheet.post {
            val currentHeight = bottomSheet.height
            val minHeight = resources.getDimensionPixelOffset(R.dimen.ai_writer_bottom_sheet_min_height)
            // Example: min 200, current 800, offset 0.5 gives 200 + 600 × 0.5 = 500. A negative
            // offset below collapsed can go under 0 and is clamped to 0.
            val showingHeight = (minHeight + (currentHeight - minHeight) * slideOffset).coerceIn(0f, currentHeight.toFloat()).toInt()

            onHeightChange(showingHeight)
        }
    }
}
