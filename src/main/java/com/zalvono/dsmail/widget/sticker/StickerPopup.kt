package com.zalvono.dsmail.widget.sticker

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.zalvono.dsmail.R
import com.zalvono.dsmail.log.SynoLog

/**
 * StickerPopup is a popup window shown at the bottom of the attached root view
 * for picking stickers.
 */
class StickerPopup(private val mContext: Context, customView: View) : PopupWindow(mContext) {
    // Whether an activity is attached to the popup; the popup is only shown
    // while attached.
    private var mIsActivityAttached: Boolean = false

    // The view the popup is shown in.
    private var mRootView: View? = null

    // The sticker content view, restored as content view on attach.
    private val mCustomView: View = customView

    private var mCategoryBarHeight: Int = 0
    // The default height, read from resources.
    private var mDefaultSoftKeyboardHeight: Int = 0
    // The showing height of the sticker content.
    private var mSoftKeyboardHeight: Int = 0

    init {
        // Setup base PopupWindow
        setContentView(customView)
        // Asks for the soft keyboard to stay visible while the popup has focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val resources = this.mContext.resources
        mCategoryBarHeight = resources.getDimension(R.dimen.sticker_category_bar_height).toInt()
        mDefaultSoftKeyboardHeight = resources.getDimension(R.dimen.keyboard_height).toInt()
        mSoftKeyboardHeight = mDefaultSoftKeyboardHeight
        // Width -1 is LayoutParams.MATCH_PARENT, so the popup spans the full width.
        this.setContentSize(ViewGroup.LayoutParams.MATCH_PARENT, mSoftKeyboardHeight)
        this.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent))
    }

    private fun setContentSize(contentWidth: Int, contentHeight: Int) {
        // Non-negative heights gain the category bar, e.g. 300 px content plus a 48 px bar gives
        // 348; negative layout constants such as -1 or -2 pass through unchanged.
        val totalHeight = if (contentHeight >= 0) contentHeight + mCategoryBarHeight else contentHeight
        setSize(contentWidth, totalHeight)
    }

    private fun setSize(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }

    fun onAttachToActivity(rootView: View) {
        mRootView = rootView
        if (this.contentView == null) {
            this.contentView = mCustomView
        }
        mIsActivityAttached = true
    }

    fun onDetachFromActivity() {
        if (isShowing) {
            dismiss()
        }
        // Clearing the content and root views detaches them from the popup; show() does nothing
        // until onAttachToActivity runs again and restores the content view.
        this.contentView = null
        mRootView = null
        mIsActivityAttached = false
    }

    fun show() {
        tryToShow()
    }

    private fun tryToShow() {
        val isWithHardwareKeyboard = isWithHardwareKeyboard
        SynoLog.i(LOG_TAG, "mIsToShow: " + ", mIsActivityAttached: " + mIsActivityAttached + ", mIsKeyboardOpened: " + ", isWithHardwareKeyboard: "
                + isWithHardwareKeyboard)

        // Only show while an activity is attached.
        if (!mIsActivityAttached) {
            return
        }
        showAsStickerPicker()
    }

    private fun showAsStickerPicker() {
        val curHeight = if (mSoftKeyboardHeight > 0) mSoftKeyboardHeight else mDefaultSoftKeyboardHeight
        setContentSize(ViewGroup.LayoutParams.MATCH_PARENT, mSoftKeyboardHeight)
        if (this.isShowing) {
            // A popup already on screen is resized in place with the width and height just set,
            // instead of being shown a second time.
            update(0, 0, width, height, true)
        } else {
            // mRootView is set here, since tryToShow returns early unless an activity is attached.
            showAtLocation(mRootView, Gravity.BOTTOM, 0, 0)
        }
    }

    private val isWithHardwareKeyboard: Boolean
        get() {
            val resources = mContext.resources
            val config = resources.configuration
            // Any keyboard type other than KEYBOARD_NOKEYS counts as hardware, e.g.
            // KEYBOARD_QWERTY or KEYBOARD_12KEY.
            return config.keyboard != Configuration.KEYBOARD_NOKEYS
        }

    companion object {
        private val LOG_TAG = "StickerPopup"
    }
}
