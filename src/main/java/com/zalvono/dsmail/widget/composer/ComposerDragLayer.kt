/*
 * Hosts the composer's scrolling message content and lets recipient chips be dragged between the
 * header's To, Cc and Bcc fields. A drag starts when a field reports onStartDrag: a
 * RecipientDragView is shown over the chip and captured by the ViewDragHelper, which exists only
 * after onAttachedToWindow. While the drag view moves, the helper callback scrolls the message
 * ScrollView when it is near the top or bottom edge. On release, the chip's addresses move to the
 * field under the drag view's center, the source chip is shown again, and the drag view is removed
 * and recycled.
 */
package com.zalvono.dsmail.widget.composer

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import androidx.customview.widget.ViewDragHelper
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ComposerDragLayerContentBinding
import com.zalvono.dsmail.widget.drag.DragLayer
import com.zalvono.dsmail.widget.messageview.MessageWebView
import com.zalvono.dsmail.widget.recipient.RecipientDragInfo
import com.zalvono.dsmail.widget.recipient.RecipientDragView
import com.zalvono.dsmail.widget.recipient.RecipientLayout
import kotlin.math.roundToInt

class ComposerDragLayer : DragLayer {
    /**
     * Null until onAttachedToWindow, and every use goes through ?., so before attach neither drag
     * capture nor touch interception happens.
     */
    private var mDragHelper: ViewDragHelper? = null
    /**
     * Searched in insertion order (To, Cc, Bcc), so if fields overlap the first one holding the
     * drop point wins.
     */
    private val mDropTargetList = ArrayList<RecipientLayout>()
    private val mContentViewBinding: ComposerDragLayerContentBinding

    /**
     * Each constructor inflates the content straight into this layer, so the binding's views are
     * its children.
     */
    constructor(context: Context) : super(context) {
        mContentViewBinding = ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContentViewBinding = ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContentViewBinding = ComposerDragLayerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    val scrollView: ScrollView get() = mContentViewBinding.messageScroller

    val messageView: MessageWebView get() = mContentViewBinding.messageWebView

    /**
     * Looked up by id on every access rather than cached.
     */
    val composerHeaderView: ComposerHeaderView get() = findViewById(R.id.mail_content_header)
    val composerFooterView: View get() = findViewById(R.id.mail_content_footer)
    private val anchorToTop: View get() = composerHeaderView.anchorToBase
    private val anchorBccBottom: View get() = composerHeaderView.anchorSubjectBase

    /**
     * The header's fields are present only after inflation finishes. A single listener object
     * serves all three fields, and each drag carries its own source in dragInfo.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Drop targets
        mDropTargetList.add(composerHeaderView.editTextViewTo)
        mDropTargetList.add(composerHeaderView.editTextViewCc)
        mDropTargetList.add(composerHeaderView.editTextViewBcc)

        // Drag source
        val eventListener = object : RecipientLayout.EventListener {
            override fun onStartDrag(dragInfo: RecipientDragInfo) {
                // The drag view is created at 0,0 and moved by show to the chip's position in
                // layer coordinates, so it appears right over the chip.
                val dragView = RecipientDragView(context, this@ComposerDragLayer, 0, 0, dragInfo)
                val originalView = dragInfo.draggedView
                val dragLayerPos = IntArray(2)
                getLocationInDragLayer(originalView, dragLayerPos)
                dragView.show(dragLayerPos[0], dragLayerPos[1])
                // captureChildView skips tryCaptureView and binds the drag view to pointer 0.
                mDragHelper?.captureChildView(dragView, 0)
            }
        }

        composerHeaderView.editTextViewTo.setEventListener(eventListener)
        composerHeaderView.editTextViewCc.setEventListener(eventListener)
        composerHeaderView.editTextViewBcc.setEventListener(eventListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        mDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
            val mLocForTo = IntArray(2)
            val mLocForBcc = IntArray(2)

            // Only drag views can be picked up by touch; chips and content are never grabbed
            // directly.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                return child is RecipientDragView
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                // check throws IllegalStateException for any other view. Hiding the source chip
                // makes it look lifted out of its field.
                check(capturedChild is RecipientDragView)
                // Hide the recipient in source when dragging out
                (capturedChild as RecipientDragView).dragInfo.draggedView.visibility = INVISIBLE
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                check(releasedChild is RecipientDragView)
                (releasedChild as RecipientDragView).let {
                    val dragInfo = it.dragInfo
                    val rect = Rect()
                    // The drop point is the center of the drag view's on-screen rectangle.
                    releasedChild.getGlobalVisibleRect(rect)
                    // Check which recipient is drop to
                    val dropTo = mDropTargetList.firstOrNull {
                        val locFrame = Rect()
                        // A field qualifies only if it is shown and partly on screen; locFrame
                        // covers just its visible part, so a drop over a scrolled-off portion
                        // misses.
                        val visible = it.isShown && it.getGlobalVisibleRect(locFrame)
                        visible && locFrame.contains(rect.centerX(), rect.centerY())
                    }
                    if (dropTo != null) {
                        // Move the recipient to target
                        val dragSource = dragInfo.getDragSource()
                        if (dropTo == dragSource) {
                            // Dropped at same recipient, just show again
                            dragInfo.draggedView.visibility = VISIBLE
                        } else {
                            val data = dragInfo.emailAddressList
                            dragInfo.draggedView.visibility = VISIBLE
                            // Addresses are removed from the source before they are added to the
                            // target, using the same list.
                            dragSource.removeEmailAddressList(data)
                            dropTo.addEmailAddressList(data)
                        }
                    } else {
                        // Not dropping to any recipient, just show again
                        dragInfo.draggedView.visibility = VISIBLE
                    }
                    // Runs on every path, so a drag view must not be touched after release.
                    removeView(releasedChild)
                    it.recycle()
                }
            }

            // SCROLL_STEP is a sixth of the layer height, e.g. 200 px for a 1200 px layer.
            // Scrolling up needs the To anchor above the layer top and the drag view's top within
            // SCROLL_STEP of the top; with layerTop 0 and scrollY 0, a drag top at 150 qualifies.
            // Scrolling down needs the subject anchor at or below the layer bottom and the drag
            // view's bottom within SCROLL_STEP of the bottom.
            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                val draggedPos = IntArray(2)
                getLocationInDragLayer(changedView, draggedPos)
                getLocationInRelativeToAscendant(anchorToTop, mLocForTo, scrollView)
                getLocationInRelativeToAscendant(anchorBccBottom, mLocForBcc, scrollView)
                val layerTop = this@ComposerDragLayer.top
                val layerBottom = this@ComposerDragLayer.bottom
                val viewTop = layerTop + scrollY
                val viewBottom = layerBottom + scrollY
                // Anchor offsets leave out the ScrollView's own scroll, so subtracting scrollY
                // places them in its visible window.
                val toTop = mLocForTo[1] - scrollView.scrollY
                val bccBottom = mLocForBcc[1] - scrollView.scrollY
                val draggedViewTop = draggedPos[1]
                val draggedViewBottom = draggedViewTop + changedView.height
                val SCROLL_STEP = height / 6

                if (toTop < layerTop && draggedViewTop < viewTop + SCROLL_STEP) {
                    // Scrolls by this move's dy, so the content keeps pace with the pointer.
                    scrollView.smoothScrollBy(0, dy)
                } else if (bccBottom >= layerBottom && draggedViewBottom > viewBottom - SCROLL_STEP) {
                    scrollView.smoothScrollBy(0, dy)
                }
            }

            // No clamping on either axis, so the drag view can be moved anywhere, even past the
            // layer's edges.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                return left
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                return top
            }
        })
    }

    /**
     * Zeroing loc makes the call map the child's top-left corner. The position goes into loc, and
     * the return value is the product of the scaleX values along the way.
     */
    @Suppress("SameParameterValue")
    private fun getLocationInRelativeToAscendant(child: View, loc: IntArray, ascendant: View): Float {
        loc[0] = 0
        loc[1] = 0
        return getDescendantCoordRelativeToAscendant(child, loc, ascendant)
    }

    /**
     * Maps coord through the descendant's matrix and offset, then through each parent's matrix,
     * offset and scroll, stopping at ascendant, whose own offset and scroll are not applied. If
     * ascendant is not an ancestor, the walk ends at the first parent that is not a View. Example:
     * a child at left 10, top 20, inside a parent at top 100 scrolled by 30 whose parent is
     * ascendant, gives (10, 90).
     */
    private fun getDescendantCoordRelativeToAscendant(descendant: View, coord: IntArray, ascendant: View): Float {
        // Locate on matrix
        val pts = floatArrayOf(coord[0].toFloat(), coord[1].toFloat())
        descendant.matrix.mapPoints(pts)

        var scale = 1.0f * descendant.scaleX
        pts[0] += descendant.left
        pts[1] += descendant.top

        var viewParent = descendant.parent
        while (viewParent is View && viewParent != ascendant) {
            (viewParent as View).matrix.mapPoints(pts)
            scale *= viewParent.scaleX
            pts[0] = pts[0] + viewParent.left - viewParent.scrollX
            pts[1] = pts[1] + viewParent.top - viewParent.scrollY
            viewParent = viewParent.getParent()
        }

        // Rounding happens only once at the end, so fractional transforms add up in float.
        coord[0] = pts[0].roundToInt()
        coord[1] = pts[1].roundToInt()
        return scale
    }

    /**
     * Returns false until the helper exists; after that, the helper decides whether to take the
     * gesture from the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mDragHelper?.shouldInterceptTouchEvent(ev) ?: false
    }

    /**
     * Always returns true, so the layer receives the rest of the gesture, which the helper needs
     * to move and release the drag view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mDragHelper?.processTouchEvent(event)
        return true
    }
}
