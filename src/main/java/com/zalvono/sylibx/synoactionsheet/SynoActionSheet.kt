/*
 * Fills an action sheet layout, inherited from BaseSynoActionSheet, from plain data holders for a
 * header, image buttons and grouped text buttons. Each setter looks its target views up by id,
 * makes that section visible, and copies text, drawables and listeners from the supplied objects
 * into the sheet's own views. Text buttons are added section by section, with dividers between
 * non-empty sections. A tablet-only method centres the content, installs zero-offset popup
 * animations and shows the base class's popup window over the anchor's root view.
 */
package com.zalvono.sylibx.synoactionsheet

import android.view.Gravity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalvono.core.R
import com.zalvono.sylibx.synoactionsheet.util.AnimationUtil
import com.zalvono.sylibx.synoactionsheet.util.DeviceUtil
import com.zalvono.sylibx.synoactionsheet.util.ViewUtil

/**
 * Adds typed content setters on top of the base sheet and uses its fields (popup window, gravity,
 * offsets, animations, animated view).
 */
class SynoActionSheet(context: Context) : BaseSynoActionSheet(context) {
    /** Header */
    class Header {
        /**
         * setHeader copies only this view's drawable into the sheet's own icon, so the view itself
         * is never attached to the sheet.
         */
        var icon: ImageView? = null
        lateinit var title: TextView
        var description: TextView? = null
        var accessory: ImageView? = null
        var accessoryOnClickListener: View.OnClickListener? = null
        /**
         * Only the title-only constructor can set this to true; every other constructor sets it to
         * false.
         */
        var alignCenter: Boolean

        /**
         * Java callers get both Header(title) and Header(title, alignCenter) from this one
         * constructor.
         */
        @JvmOverloads
        constructor(
            title: TextView,
            alignCenter: Boolean = false,
        ) {
            this.title = title
            this.alignCenter = alignCenter
        }

        constructor(
            icon: ImageView?,
            title: TextView,
            description: TextView?,
        ) {
            this.icon = icon
            this.title = title
            this.description = description
            this.alignCenter = false
        }

        constructor(
            title: TextView,
            description: TextView?,
        ) {
            this.title = title
            this.description = description
            this.alignCenter = false
        }

        /**
         * The listener is attached to the sheet's accessory only when the accessory has a
         * drawable.
         */
        constructor(icon: ImageView?, title: TextView, description: TextView?, accessory: ImageView?, onClickListener: View.OnClickListener?) {
            this.icon = icon
            this.title = title
            this.description = description
            this.accessory = accessory
            this.accessoryOnClickListener = onClickListener
            this.alignCenter = false
        }
    }

    /** ImageButton */
    class ImageButton {
        val imageView: ImageView
        val text: String
        val style: ActionSheetStyle.ImageButton
        val onClickListener: View.OnClickListener?
        var isDisable = false

        /**
         * Because style has a default but onClickListener after it does not, Kotlin callers who
         * want the default black style must pass the listener by name.
         */
        constructor(imageView: ImageView, text: String, style: ActionSheetStyle.ImageButton = ActionSheetStyle.ImageButton.black, onClickListener: View.OnClickListener?) {
            this.imageView = imageView
            this.text = text
            this.style = style
            this.onClickListener = onClickListener
        }
    }

    /** TextButton */
    class TextButton {
        val text: String
        val style: ActionSheetStyle.TextButton
        val startImageView: ImageView?
        val endImageView: ImageView?
        val onClickListener: View.OnClickListener?
        var isDisable = false

        /**
         * Both image views default to null; as in ImageButton, a listener passed without naming it
         * forces every earlier argument to be given.
         */
        constructor(
            text: String,
            style: ActionSheetStyle.TextButton = ActionSheetStyle.TextButton.black,
            startImageView: ImageView? = null,
            endImageView: ImageView? = null,
            onClickListener: View.OnClickListener?,
        ) {
            this.text = text
            this.style = style
            this.startImageView = startImageView
            this.endImageView = endImageView
            this.onClickListener = onClickListener
        }
    }

    /**
     * Does nothing on devices DeviceUtil reports as mobile.
     */
    fun showPopupWindowInCenterForTablet(anchorView: View) {
        if (DeviceUtil.isMobile(context)) {
            return
        }
        val popupContentView: LinearLayout = findViewById(R.id.popup_content)
        // The cast requires popup_content's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        val params = popupContentView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val mediumOffset = 0f
        popupContentView.layoutParams = params
        // Zero offsets are passed for both arguments of the show and exit animations.
        setShowAnimation(AnimationUtil.getMediumPopupShowForTablets(mediumOffset, mediumOffset))
        setDismissAnimation(
            AnimationUtil.getMediumPopupExitForTablets(
                mediumOffset,
                mediumOffset,
            ),
        )
        // A view animation takes precedence, and the animator is started only when no view
        // animation is set.
        if (showAnimation != null && displayAnimateView != null) {
            displayAnimateView.clearAnimation()
            displayAnimateView.startAnimation(showAnimation)
        }
        if (showAnimation == null && showAnimator != null && displayAnimateView != null) {
            showAnimator.start()
        }
        val rootView = anchorView.rootView
        // The window is placed against the anchor's root view using the base class's gravity and
        // offsets.
        popupWindow.showAtLocation(rootView, popupGravity, offsetX, offsetY)
    }

    /**
     * A null header is a no-op and leaves the header section as it was.
     */
    fun setHeader(header: Header?) {
        if (header == null) return
        val headerLayout: LinearLayout = findViewById(R.id.header)
        val headerIcon: ImageView = findViewById(R.id.header_icon)
        val headerTitle: TextView = findViewById(R.id.header_title)
        val headerDescription: TextView = findViewById(R.id.header_description)
        val headerAccessory: ImageView = findViewById(R.id.header_accessory)
        headerLayout.visibility = View.VISIBLE
        // The icon is shown only when the holder view exists and actually has a drawable;
        // otherwise it is hidden.
        if (header.icon != null && header.icon?.drawable != null) {
            headerIcon.visibility = View.VISIBLE
            headerIcon.setImageDrawable(header.icon?.drawable)
        } else {
            headerIcon.visibility = View.GONE
        }
        headerTitle.visibility = View.VISIBLE
        headerTitle.text = header.title.text
        // A false value leaves the title's gravity untouched, so centring from an earlier call
        // stays in place.
        if (header.alignCenter) {
            val textAlignCenterParams = headerTitle.layoutParams as LinearLayout.LayoutParams
            textAlignCenterParams.gravity = Gravity.CENTER_HORIZONTAL
            headerTitle.layoutParams = textAlignCenterParams
        }
        if (header.description != null) {
            headerDescription.visibility = View.VISIBLE
            headerDescription.text = header.description?.text
        } else {
            headerDescription.visibility = View.GONE
        }
        if (header.accessory != null && header.accessory?.drawable != null) {
            // With no listener, any listener already set on the accessory stays attached.
            if (header.accessoryOnClickListener != null) {
                headerAccessory.setOnClickListener(header.accessoryOnClickListener!!)
            }
            headerAccessory.visibility = View.VISIBLE
            headerAccessory.setImageDrawable(header.accessory?.drawable)
        } else {
            headerAccessory.visibility = View.GONE
        }
        setHasHeader()
    }

    /**
     * A null list is a no-op. Buttons are added in list order.
     */
    fun setImageButtonGroups(imageButtons: List<ImageButton>?) {
        if (imageButtons == null) return
        val imageButtonLayout: LinearLayout = findViewById(R.id.image_button_group_parent)
        imageButtonLayout.visibility = View.VISIBLE
        for (i in 0 until imageButtons.size) {
            addImageButtonBlock(imageButtons[i])
        }
    }

    /**
     * Replaces the group's layout params entirely, fixing its height at 100dp converted to pixels
     * and its width to match the parent.
     */
    private fun setImageButtonMargin(leftInPixel: Int, topInPixel: Int, rightInPixel: Int, bottomInPixel: Int) {
        val imageButtonLayout: LinearLayout = findViewById(R.id.image_button_group_parent)
        val imageButtonLayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtil.toPixel(100f, context),
            )
        imageButtonLayoutParams.setMargins(leftInPixel, topInPixel, rightInPixel, bottomInPixel)
        imageButtonLayout.layoutParams = imageButtonLayoutParams
    }

    /**
     * Converts each dp value to pixels separately and delegates to the pixel overload.
     */
    fun setImageButtonMargin(leftInDp: Float, topInDp: Float, rightInDp: Float, bottomInDp: Float) {
        setImageButtonMargin(
            ViewUtil.toPixel(leftInDp, context),
            ViewUtil.toPixel(topInDp, context),
            ViewUtil.toPixel(
                rightInDp,
                context,
            ),
            ViewUtil.toPixel(bottomInDp, context),
        )
    }

    /**
     * A null list is a no-op. The first pass collects, across all sections, whether any button has
     * a start or end image, so every button block receives the same two flags.
     */
    fun setTextButtonGroups(textButtons: List<List<TextButton>>?) {
        if (textButtons == null) return
        val textButtonLayout: LinearLayout = findViewById(R.id.text_button_group_parent)
        textButtonLayout.visibility = View.VISIBLE
        var hasStartImage = false
        var hasEndImage = false
        for (textButtonSectionItems in textButtons) {
            hasStartImage = hasStartImage || textButtonSectionItems.any { it.startImageView != null }
            hasEndImage = hasEndImage || textButtonSectionItems.any { it.endImageView != null }
        }
        for (i in 0 until textButtons.size) {
            val textButtonSectionItems = textButtons[i]
            for (j in 0 until textButtonSectionItems.size) {
                addTextButtonBlock(textButtonSectionItems[j], hasStartImage, hasEndImage)
            }
            // A divider follows a section only if that section has buttons and is not the last
            // one. For [[a,b],[],[c]], the result is a, b, divider, c.
            if (textButtonSectionItems.isNotEmpty() && i < textButtons.size - 1) {
                addDividerInTextButton(hasStartImage)
            }
        }
    }

    /**
     * Only makes the view visible; nothing here hides it again.
     */
    fun setShowStartView() {
        val startView: View = findViewById(R.id.start_view)
        startView.visibility = View.VISIBLE
    }

    fun setShowEndView() {
        val endView: View = findViewById(R.id.end_view)
        endView.visibility = View.VISIBLE
    }
}
