/*
 * Hosts the mail composer content (a scroll view with header, message web view and footer) and
 * lets the user drag recipient chips between the To, Cc and Bcc fields. When a recipient field
 * reports a drag start, a floating RecipientDragView is shown over the chip, and a ViewDragHelper
 * created on attach moves it with the finger. While it moves, the scroll view follows near the
 * edges. On release, the field under the drag view's center gains the addresses and the source
 * field loses them. The helper exists only after onAttachedToWindow, so earlier touches and drag
 * starts are not handled.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.ScrollView
import androidx.customview.widget.ViewDragHelper
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ComposerDragLayerContentBinding
import com.zalvono.dsmail.model.data.EmailAddress
import com.zalvono.dsmail.widget.drag.DragLayer
import com.zalvono.dsmail.widget.messageview.MessageWebView
import com.zalvono.dsmail.widget.recipient.RecipientDragInfo
import com.zalvono.dsmail.widget.recipient.RecipientDragView
import com.zalvono.dsmail.widget.recipient.RecipientLayout
import kotlin.math.roundToInt

class ComposerDragLayer : DragLayer {
    /**
     * Stays null until onAttachedToWindow; every use checks for null, so touches before attach are
     * ignored.
     */
    private var mDragHelper: ViewDragHelper? = null

    private val mContentViewBinding: ComposerDragLayerContentBinding
    val scrollView: ScrollView
        get() = mContentViewBinding.messageScroller
    val messageView: MessageWebView
        get() = mContentViewBinding.messageWebView
    val composerHeaderView: ComposerHeaderView
        get() = findViewById(R.id.mail_content_header)
    val composerFooterView: View
        get() = findViewById(R.id.mail_content_footer)
    /**
     * These header anchors are measured inside the scroll view during a drag to decide whether
     * scrolling up or down should follow the dragged chip.
     */
    private val anchorToTop: View
        get() = composerHeaderView.anchorToBase
    private val anchorBccBottom: View
        get() = composerHeaderView.anchorSubjectBase
    /**
     * Holds candidate drop targets in To, Cc, Bcc order; on release the first shown field
     * containing the drag center wins.
     */
    private val mDropTargetList: MutableList<RecipientLayout> =
        ArrayList()

    /**
     * Every constructor inflates the content binding into this layer, so the header and footer
     * lookups by id have the inflated children to search.
     */
    constructor(context: Context) : super(context) {
        mContentViewBinding =
            ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContentViewBinding =
            ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContentViewBinding =
            ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // All three recipient fields become drop targets and share one listener, so a chip can
        // move from any field into any other.
        mDropTargetList.add(composerHeaderView.editTextViewTo)
        mDropTargetList.add(composerHeaderView.editTextViewCc)
        mDropTargetList.add(composerHeaderView.editTextViewBcc)
        val eventListener: RecipientLayout.EventListener =
            object : RecipientLayout.EventListener {
                override fun onStartDrag(dragInfo: RecipientDragInfo) {
                    // The drag view is created at 0,0 and then shown at the dragged chip's
                    // location in this layer's coordinates, so it starts over the chip.
                    val recipientDragView: RecipientDragView =
                        RecipientDragView(context, this@ComposerDragLayer, 0, 0, dragInfo)
                    val draggedView: View = dragInfo.draggedView
                    val location =
                        IntArray(2)
                    this@ComposerDragLayer.getLocationInDragLayer(draggedView, location)
                    recipientDragView.show(location[0], location[1])
                    // Capture hands further pointer movement to the helper; with no helper yet,
                    // the drag view is not captured and does not follow the finger.
                    if (mDragHelper != null) {
                        mDragHelper!!.captureChildView(recipientDragView, 0)
                    }
                }
            }
        composerHeaderView.editTextViewTo.setEventListener(eventListener)
        composerHeaderView.editTextViewCc.setEventListener(eventListener)
        composerHeaderView.editTextViewBcc.setEventListener(eventListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
            // Both arrays are reused across position callbacks rather than allocated for each
            // move.
            val mLocForTo = IntArray(2)
            val mLocForBcc = IntArray(2)

            // Only the floating drag view can be captured, so ordinary touches on the composer
            // content are never dragged by the helper.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                return child is RecipientDragView
            }

            // Hides the original chip while its floating copy moves, so the address is not seen
            // twice.
            public override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                check(capturedChild is RecipientDragView)
                capturedChild.dragInfo.draggedView
                    .setVisibility(View.INVISIBLE)
            }

            public override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                check(releasedChild is RecipientDragView)
                val recipientDragView: RecipientDragView =
                    releasedChild as RecipientDragView
                val dragInfo: RecipientDragInfo = recipientDragView.dragInfo
                // The drop is decided by the center of the drag view's on-screen rectangle; e.g. a
                // view spanning x 100..300 and y 500..560 drops at (200, 530).
                val dragRect =
                    Rect()
                releasedChild.getGlobalVisibleRect(dragRect)
                var successOnDrop: RecipientLayout? = null

                for (dropTarget: RecipientLayout in mDropTargetList) {
                    val dropRect =
                        Rect()
                    if (dropTarget.isShown() && dropTarget.getGlobalVisibleRect(dropRect) &&
                        dropRect.contains(dragRect.centerX(), dragRect.centerY())) {
                        successOnDrop = dropTarget

                        break
                    }
                }

                // A drop on the source field or outside every field only shows the chip again;
                // only a different field moves the addresses, removing them from the source before
                // adding them to the target.
                if (successOnDrop != null) {
                    val dragSource: RecipientLayout = dragInfo.dragSource
                    if (successOnDrop == dragSource) {
                        dragInfo.draggedView
                            .setVisibility(View.VISIBLE)
                    } else {
                        val addrList: List<EmailAddress> =
                            dragInfo.emailAddressList
                        dragInfo.draggedView
                            .setVisibility(View.VISIBLE)
                        dragSource.removeEmailAddressList(addrList)
                        successOnDrop.addEmailAddressList(addrList)
                    }
                } else {
                    dragInfo.draggedView.setVisibility(View.VISIBLE)
                }

                // The floating view is removed from this layer and recycled on every release, so
                // each drag starts with a new view from onStartDrag.
                this@ComposerDragLayer.removeView(releasedChild)
                recipientDragView.recycle()
            }

            // Scrolls the content while the dragged recipient nears the top or bottom edge
            public override fun onViewPositionChanged(
                changedView: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int,
            ) {
                // loc gets the drag view's position in this layer, while the anchors are measured
                // in the scroll view's content coordinates.
                val loc =
                    IntArray(2)
                this@ComposerDragLayer.getLocationInDragLayer(changedView, loc)
                getLocationInRelativeToAscendant(
                    anchorToTop,
                    mLocForTo,
                    this@ComposerDragLayer.scrollView
                )
                getLocationInRelativeToAscendant(
                    anchorBccBottom,
                    mLocForBcc,
                    this@ComposerDragLayer.scrollView
                )
                val containerTop: Int = this@ComposerDragLayer.getTop()
                val containerBottom: Int = this@ComposerDragLayer.getBottom()
                val containerTopInScroller: Int = this@ComposerDragLayer.getScrollY() + containerTop
                val containerBottomInScroller: Int =
                    this@ComposerDragLayer.getScrollY() + containerBottom
                // Subtracting the scroll offset turns content positions into visible positions; a
                // top anchor above containerTop means content is hidden above, and a bottom anchor
                // at or below containerBottom means content is hidden below.
                val fromTopAnchorInScroller: Int = mLocForTo.get(1) - this@ComposerDragLayer.scrollView.getScrollY()
                val fromBottomAnchorInScroller: Int = mLocForBcc.get(1) - this@ComposerDragLayer.scrollView.getScrollY()
                val topInScroller: Int = loc.get(1)
                val bottomInScroller: Int = topInScroller + changedView.getHeight()
                // The edge zone is one sixth of the layer's height; e.g. with height 1200 the zone
                // is 200 px, so upward scrolling starts once the drag view's top is within 200 px
                // of containerTopInScroller.
                val bounceRange: Int = this@ComposerDragLayer.getHeight() / 6
                if (fromTopAnchorInScroller < containerTop && topInScroller < containerTopInScroller + bounceRange) {
                    // Scrolls by the finger's own vertical step, so moving up by 10 px (dy = -10)
                    // scrolls the content 10 px up.
                    this@ComposerDragLayer.scrollView.smoothScrollBy(0, dy)
                } else if (fromBottomAnchorInScroller >= containerBottom && bottomInScroller > containerBottomInScroller - bounceRange) {
                    this@ComposerDragLayer.scrollView.smoothScrollBy(0, dy)
                }
            }

            // Returning the proposed position unchanged lets the drag view follow the finger
            // freely, even past the layer's bounds.
            public override fun clampViewPositionHorizontal(
                child: View,
                left: Int,
                dx: Int,
            ): Int {
                return left
            }

            // Vertical movement is likewise unclamped, which lets the finger reach the edge zones
            // that trigger scrolling.
            public override fun clampViewPositionVertical(
                child: View,
                top: Int,
                dy: Int,
            ): Int {
                return top
            }
        })
    }

    /**
     * Resets coord to the descendant's own origin first, so the result is where its top-left
     * corner lies in topAncestor's content.
     */
    private fun getLocationInRelativeToAscendant(
        descendant: View,
        coord: IntArray,
        topAncestor: View,
    ): Float {
        coord[0] = 0
        coord[1] = 0
        return getDescendantCoordRelativeToAscendant(descendant, coord, topAncestor)
    }

    // Maps the point through each parent up to the ascendant and returns the accumulated scale
    private fun getDescendantCoordRelativeToAscendant(
        descendant: View,
        coord: IntArray,
        ascendant: View,
    ): Float {
        // Example: a descendant at top 40 whose parent sits at top 100 with scrollY 30, directly
        // under the ascendant, maps y 0 to 0 + 40 + 100 - 30 = 110; the descendant's own scroll is
        // not subtracted because the point is already in its own coordinates.
        val pt = floatArrayOf(coord[0].toFloat(), coord[1].toFloat())
        var scale: Float = 1.0f * descendant.getScaleX()
        descendant.getMatrix().mapPoints(pt)
        pt[0] += descendant.getLeft()
        pt[1] += descendant.getTop()

        var parent: ViewParent? = descendant.getParent()
        // The walk stops at the ascendant without adding its offset or scroll, so the result stays
        // in its content coordinates; if the ascendant is never reached, the walk ends at the root
        // view.
        while (parent is View && parent !== ascendant) {
            val view: View = parent
            view.getMatrix().mapPoints(pt)
            scale *= view.getScaleX()
            pt[0] = pt[0] + view.getLeft() - view.getScrollX()
            pt[1] = pt[1] + view.getTop() - view.getScrollY()
            parent = view.getParent()
        }

        coord[0] = pt[0].roundToInt()
        coord[1] = pt[1].roundToInt()
        return scale
    }

    /**
     * Interception is delegated to the helper, so a captured drag takes the gesture away from the
     * children.
     */
    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mDragHelper != null && mDragHelper!!.shouldInterceptTouchEvent(ev)
    }

    /**
     * Returning true keeps the rest of the gesture coming here and on to the helper, even when no
     * helper exists yet.
     */
    public override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mDragHelper != null) {
            mDragHelper!!.processTouchEvent(event)
        }
        return true
    }
}
