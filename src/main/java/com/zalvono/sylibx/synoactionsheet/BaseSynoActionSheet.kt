/*
 * Shows a full-screen popup that lays out an action sheet with an optional header, a group of
 * image buttons and a group of text buttons. Subclasses call the protected add methods first, and
 * showPopupWindow then reads the flags those methods set to decide which section dividers appear.
 * On phones the sheet is a bottom sheet inside a NestedScrollView with fixed slide animations, and
 * swiping it hidden dismisses the popup. On tablets the card is placed beside the anchor view
 * after the first layout pass, animates from the anchor's corner, and closes when the orientation
 * changes. The orientation receiver is registered while the sheet is shown and unregistered in
 * onDismiss.
 */
package com.zalvono.sylibx.synoactionsheet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalvono.core.R
import com.zalvono.sylibx.synoactionsheet.util.AnimationUtil
import com.zalvono.sylibx.synoactionsheet.util.DeviceUtil

import razerdp.basepopup.BasePopupWindow

/**
 * The base class for action sheets.
 */
abstract class BaseSynoActionSheet(context: Context) : BasePopupWindow(
    context, ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT
) {

    companion object {
        /**
         * Alpha for the whole item row. Disabled items are dimmed to 40% on top of their views
         * being disabled.
         */
        private const val BUTTON_ENABLE_ALPHA = 1f
        private const val BUTTON_DISABLE_ALPHA = 0.4f
    }

    /**
     * Gap between anchor and card in pixels, set from 8dp in init. For example, at density 2.0
     * this is 16px.
     */
    private var mOffsetToAnchor = 0f
    private var mRestingElevation = 0f
    private var hasHeader = false
    private var hasImageButtons = false
    private var hasTextButtons = false
    /**
     * -1 means not computed yet. The first divider's withStartImageSpace decides the value, and
     * every later divider reuses it whatever flag it passes.
     */
    private var textButtonDividerPadding = -1
    /**
     * Stored by showPopupWindow and read once the first layout pass runs, because tablet
     * positioning needs both the anchor and measured content.
     */
    private var mAnchorView: View? = null

    /**
     * Non-null only while registered, which makes unregistering in onDismiss run at most once per
     * registration.
     */
    private var mOrientationChangedReceiver: BroadcastReceiver? = null

    init {
        init()
    }

    private fun init() {
        // Set dim sizes
        val resources = context.resources
        val metrics = resources.displayMetrics
        mOffsetToAnchor =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics)
        mRestingElevation =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics)
        // Phones get the bottom-sheet hide callback and fixed animations. Tablets get the
        // orientation receiver and pick their animations later from the anchor position.
        if(DeviceUtil.isMobile(context)){
            setScrollViewCallBackOnPhone()
            setAnimationForMobile()
        } else {
            setupOrientationChangedReceiverOnTablet()
        }
    }

    override fun showPopupWindow(anchorView: View) {
        // Dividers are decided here from the add-method flags, so all blocks must be added before
        // showing.
        setupSectionDividers()
        mAnchorView = anchorView
        // onDismiss clears the receiver, so a sheet shown again on a tablet registers a fresh one
        // that captures the current orientation.
        if (!DeviceUtil.isMobile(context) && mOrientationChangedReceiver == null) {
            setupOrientationChangedReceiverOnTablet()
        }
        super.showPopupWindow(anchorView)
    }

    private fun setScrollViewCallBackOnPhone() {
        // The layout must give action_container a NestedScrollView with CoordinatorLayout params,
        // or these casts throw. Without a BottomSheetBehavior, no callback is added.
        val nestedScrollView = findViewById<View>(R.id.action_container) as NestedScrollView
        val layoutParam = nestedScrollView.layoutParams as CoordinatorLayout.LayoutParams
        val bottomSheetBehavior = layoutParam.behavior
        if (bottomSheetBehavior is BottomSheetBehavior<*>) {
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Once the user swipes the sheet fully hidden, the popup is closed with
                    // dismiss(false).
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss(false)
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    private fun setupOrientationChangedReceiverOnTablet() {
        // Captured when registering. Any configuration broadcast whose orientation still matches,
        // such as a locale change, is ignored.
        val orientation = context.resources.configuration.orientation
        mOrientationChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val currentOrientation =
                    this@BaseSynoActionSheet.context.resources.configuration.orientation
                if (orientation != currentOrientation) {
                    dismiss()
                }
            }
        }
        // ACTION_CONFIGURATION_CHANGED is only delivered to receivers registered at runtime, not
        // to ones declared in the manifest.
        context.registerReceiver(
            mOrientationChangedReceiver,
            IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
        )
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.action_sheet)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // Positioning needs measured sizes, so it waits for the first global layout. The listener
        // then removes itself so onBeforeShow runs once per content view.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onBeforeShow()
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Taps on the full-screen backdrop close the sheet. Button rows with their own listeners
        // handle their own clicks.
        contentView.setOnClickListener { dismiss() }
    }

    /**
     * The view that animates is the bottom sheet container on phones and the floating card on
     * tablets.
     */
    override fun onCreateAnimateView(): View {
        return if (DeviceUtil.isMobile(context)) {
            findViewById(R.id.action_container)
        } else {
            findViewById(R.id.popup_content)
        }
    }

    override fun onCreateShowAnimation(): Animation? {
        return if (DeviceUtil.isMobile(context)) {
            AnimationUtil.mediumPopupShowForMobile
        } else {
            // Tablets return null here because setAnimationForTablet supplies animations later,
            // pivoted on the anchor.
            null
        }
    }

    override fun onCreateDismissAnimation(): Animation? {
        return if (DeviceUtil.isMobile(context)) {
            AnimationUtil.mediumPopupExitForMobile
        } else {
            null
        }
    }

    override fun onDismiss() {
        // The null check avoids unregistering twice, which would throw IllegalArgumentException.
        if (mOrientationChangedReceiver != null) {
            context.unregisterReceiver(mOrientationChangedReceiver)
            mOrientationChangedReceiver = null
        }
        super.onDismiss()
    }

    private fun onBeforeShow() {
        val anchor = mAnchorView
        if (DeviceUtil.isTablet(context) && anchor != null) {
            setupDisplayConfigForTablets(anchor)
        }
    }

    private fun setupDisplayConfigForTablets(v: View) {
        if (DeviceUtil.isMobile(context)) {
            return
        }
        // Example: anchor at x=900, width 100, so anchorEndX=1000. With a content width of 300 and
        // an offset of 16, 1000−300>0, so content.x=684 and the card ends just left of the
        // anchor's end. If the card would cross x=0, it starts at the anchor's left edge plus the
        // offset instead.
        val location = IntArray(2)
        v.getLocationOnScreen(location) // 0 is x, 1 is y

        val content = findViewById<View>(R.id.popup_content)
        val contentWidth = content.measuredWidth
        val contentHeight = content.measuredHeight
        // Both are zero, so the anchor end values are simply the anchor's right and bottom edges
        // on screen.
        val contentX = 0f
        val contentY = 0f

        val anchorEndX = location[0] + contentX + v.width
        val anchorEndY = location[1] + contentY + v.height

        // Setup content location next to the anchor
        if (anchorEndX - contentWidth > 0) {
            content.x = anchorEndX - contentWidth - mOffsetToAnchor
        } else {
            content.x = location[0] + mOffsetToAnchor
        }
        // The card goes below the anchor unless its bottom would pass the screen height. In that
        // case it sits above the anchor, the offset higher.
        if (anchorEndY + contentHeight > DeviceUtil.getScreenHeight(context)) {
            content.y = location[1] - contentHeight - mOffsetToAnchor
        } else {
            content.y = anchorEndY + mOffsetToAnchor
        }
        content.elevation = mRestingElevation
        // The animations pivot on the anchor's bottom-end corner, so the card grows from and
        // shrinks toward the anchor.
        setAnimationForTablet(anchorEndX, anchorEndY)
    }

    private fun setAnimationForTablet(pivotX: Float, pivotY: Float) {
        if (DeviceUtil.isTablet(context)) {
            setShowAnimation(
                AnimationUtil.getMediumPopupShowForTablets(
                    pivotX,
                    pivotY
                )
            )
            setDismissAnimation(
                AnimationUtil.getMediumPopupExitForTablets(
                    pivotX,
                    pivotY
                )
            )
        }
    }

    private fun setAnimationForMobile() {
        if (DeviceUtil.isMobile(context)) {
            setShowAnimation(AnimationUtil.mediumPopupShowForMobile)
            setDismissAnimation(AnimationUtil.mediumPopupExitForMobile)
        }
    }

    /**
     * Marks this ActionSheet as displaying a header view.
     */
    protected fun setHasHeader() {
        hasHeader = true
    }

    /**
     * Adds a divider to the text button group.
     */
    protected fun addDividerInTextButton(withStartImageSpace: Boolean = false) {
        // The divider is inflated against the group only to get LinearLayout params. It is not
        // attached until addView.
        val textGroupView = findViewById<LinearLayout>(R.id.text_button_group_parent)
        val dividerContainer =
            LayoutInflater.from(context).inflate(
                R.layout.action_sheet_item_divider_over_light, textGroupView, false
            )
        val dividerItemLayoutLp = dividerContainer.layoutParams as LinearLayout.LayoutParams
        val resources = context.resources
        val marginStart = getTextDividerPadding(resources, withStartImageSpace)
        // Only the start margin is set, which indents the divider to line up with the button text.
        dividerItemLayoutLp.setMargins(marginStart, 0, 0, 0)
        textGroupView.addView(dividerContainer, dividerItemLayoutLp)
    }

    private fun getTextDividerPadding(resource: Resources, withStartImageSpace: Boolean): Int {
        if (textButtonDividerPadding == -1) {
            textButtonDividerPadding = if (withStartImageSpace) {
                // With an icon slot the indent is padding + icon size + icon padding. Otherwise it
                // is the general padding alone.
                resource.getDimensionPixelSize(R.dimen.action_sheet_text_button_general_padding) +
                        resource.getDimensionPixelSize(R.dimen.action_sheet_text_button_image_size) +
                        resource.getDimensionPixelSize(R.dimen.action_sheet_text_button_image_padding)
            } else {
                resource.getDimensionPixelSize(R.dimen.action_sheet_text_button_general_padding)
            }
        }
        return textButtonDividerPadding
    }

    /**
     * Adds a image button block.
     *
     * @param imageButton The imageButton which brings the info. Can not submit a null one.
     */
    protected fun addImageButtonBlock(imageButton: SynoActionSheet.ImageButton) {
        val imageGroupView = findViewById<LinearLayout>(R.id.image_button_group_parent)
        val imageItem = LayoutInflater.from(context).inflate(
            R.layout.action_sheet_image_button_layout,
            imageGroupView, false
        )
        // Disabled buttons, or buttons without a listener, get no click listener.
        if (!imageButton.isDisable && imageButton.onClickListener != null) {
            imageItem.setOnClickListener(imageButton.onClickListener)
        }
        val imageView: ImageView = imageItem.findViewById(R.id.imageView)
        val textView: TextView = imageItem.findViewById(R.id.textView)
        // The drawable is taken from the button's ImageView. When it is null, the item's icon
        // keeps its layout default and gets no tint.
        val drawable = imageButton.imageView.drawable
        if (drawable != null) {
            imageView.setImageDrawable(imageButton.imageView.drawable)
            ImageViewCompat.setImageTintList(
                imageView, ContextCompat.getColorStateList(
                    imageView.context,
                    imageButton.style.iconTintColor
                )
            )
        }
        // Disabled state on the child views lets their colour state lists react, in addition to
        // the alpha dimming.
        imageView.isEnabled = !imageButton.isDisable
        textView.text = imageButton.text
        TextViewCompat.setTextAppearance(textView, imageButton.style.fontSecondary)
        textView.isEnabled = !imageButton.isDisable
        setDisableAlpha(imageItem, imageButton.isDisable)
        imageGroupView.addView(imageItem)
        // These flags drive setupSectionDividers when the sheet is shown.
        hasImageButtons = true
    }

    /**
     * Adds a text button block with a start image view and an end image view.
     *
     * @param textButton   the button which brings the info. Can not submit a null one.
     * @param withStartImageSpace true if the start image view should be displayed.
     * @param withEndImageSpace   true if the end image view should be displayed.
     */
    protected fun addTextButtonBlock(
        textButton: SynoActionSheet.TextButton,
        withStartImageSpace: Boolean,
        withEndImageSpace: Boolean
    ) {
        val textGroupView = findViewById<LinearLayout>(R.id.text_button_group_parent)
        val textItem = LayoutInflater.from(context).inflate(
            R.layout.action_sheet_text_button_layout, textGroupView, false
        )
        if (!textButton.isDisable && textButton.onClickListener != null) {
            textItem.setOnClickListener(textButton.onClickListener)
        }
        val startImageView: ImageView = textItem.findViewById(R.id.startImage)
        val textView: TextView = textItem.findViewById(R.id.textView)
        val endImageView: ImageView = textItem.findViewById(R.id.endImage)
        // When the slot is requested, the icon view stays visible even with a null drawable. When
        // it is not, GONE removes the slot entirely.
        if (withStartImageSpace) {
            val drawable = textButton.startImageView?.drawable
            startImageView.setImageDrawable(drawable)
            if (drawable != null) {
                // A null tint ID leaves the icon in its own colours.
                textButton.style.startIconTintColor?.let {
                    ImageViewCompat.setImageTintList(
                        startImageView,
                        ContextCompat.getColorStateList(context, it)
                    )
                }
            }
            startImageView.isEnabled = !textButton.isDisable
        } else {
            startImageView.visibility = View.GONE
        }

        textView.text = textButton.text
        TextViewCompat.setTextAppearance(textView, textButton.style.fontPrimary)
        textView.isEnabled = !textButton.isDisable
        // Same handling as the start icon, using the end drawable and the end tint.
        if (withEndImageSpace) {
            val drawable = textButton.endImageView?.drawable
            endImageView.setImageDrawable(drawable)
            if (drawable != null) {
                textButton.style.endIconTintColor?.let {
                    ImageViewCompat.setImageTintList(
                        endImageView,
                        ContextCompat.getColorStateList(context, it)
                    )
                }
            }
            endImageView.isEnabled = !textButton.isDisable
        } else {
            endImageView.visibility = View.GONE
        }
        // Dimming is applied to the whole row, so icons and text fade together.
        setDisableAlpha(textItem, textButton.isDisable)

        textGroupView.addView(textItem)
        hasTextButtons = true
    }

    private fun setupSectionDividers() {
        val showHeaderImageDivider =
            hasHeader && (hasImageButtons || hasTextButtons)
        val showImageTextDivider = hasImageButtons && hasTextButtons
        val headerImageDivider = findViewById<View>(R.id.divider_header_image)
        // Safe calls skip a divider that the layout does not contain.
        headerImageDivider?.visibility = if (showHeaderImageDivider) View.VISIBLE else View.GONE
        val imageTextDivider = findViewById<View>(R.id.divider_image_text)
        imageTextDivider?.visibility = if (!showImageTextDivider) View.GONE else View.VISIBLE
    }

    private fun setDisableAlpha(view: View, isDisable: Boolean) {
        view.alpha = if (isDisable) BUTTON_DISABLE_ALPHA else BUTTON_ENABLE_ALPHA
    }

}
