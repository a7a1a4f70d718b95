/*
 * Handles right swipes on agenda rows. It turns off drag-to-move and sets the swipe threshold to a
 * fixed distance of 140 dp. While an event row is swiped, it paints a colored background behind
 * the row, plus a visible or invisible icon and a hide or unhide label that fade in as the swipe
 * grows. onChildDraw hides the row's date header and picks the background color by whether the
 * threshold is passed. It then calls the draw helpers, which share getRatio for opacity and the
 * icon geometry helpers for positions. Subclasses must supply onSwiped, which stays abstract.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CalendarAgendaViewAdapter
import com.zalvono.dsmail.util.ViewUtilities
import kotlin.math.abs
import kotlin.math.min

/**
 * Drag flags 0 and swipe flag RIGHT mean rows cannot be dragged and only rightward swipes are
 * recognized.
 */
abstract class CalendarAgendaSwipeToDeleteCallback(val context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

    /**
     * Used only to turn the pixel threshold into the fraction ItemTouchHelper expects.
     */
    private val screenWidth: Int = context.resources.displayMetrics.widthPixels
    private val threshold: Float = ViewUtilities.convertDpToPixel(140f, context)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // Returns a fraction of the screen width. For example, 140 dp at density 3 is 420 px, and
        // on a 1080 px screen that gives about 0.39.
        return threshold / screenWidth
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Holders of other types return before super is called, so nothing is drawn or moved for
        // them here.
        val eventViewHolder = viewHolder as? CalendarAgendaViewAdapter.EventViewHolder ?: return
        val isVisibleEvent =
            eventViewHolder.viewBinding.eventInvisibleIcon.isVisible.not()  // isVisible means Hide Icon
        val eventDateLayout: ViewGroup = eventViewHolder.agendaDateBinding.root

        when {
            // At rest and not touched, this clears a rect at the row's right edge and restores the
            // date header. super then runs with isCurrentlyActive false.
            dX == 0f && !isCurrentlyActive -> {
                clearCanvas(
                    c,
                    viewHolder.itemView.right.toFloat(),
                    viewHolder.itemView.top.toFloat(),
                    viewHolder.itemView.right.toFloat(),
                    viewHolder.itemView.bottom.toFloat()
                )
                eventDateLayout.alpha = 1f
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    false
                )
                return
            }

            else -> {
                // Any nonzero dX hides the date header fully. For example, dX 5 gives alpha 0 and
                // dX 0 gives alpha 1.
                eventDateLayout.alpha = dX.takeUnless { it == 0f }?.let { 0f } ?: 1f

                // Raw dX is compared with the pixel threshold, so the color switches once the row
                // has moved past 140 dp.
                drawBackgroundColor(c, viewHolder.itemView, eventDateLayout, dX, dX > threshold)
                drawIcon(c, viewHolder.itemView, eventDateLayout, dX, isVisibleEvent)
                drawText(c, viewHolder.itemView, eventDateLayout, dX, isVisibleEvent)
            }
        }

        // Runs after the painting so the row is translated over the freshly drawn background.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    private fun clearCanvas(c: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val clearPaint = Paint()
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        c.drawRect(left, top, right, bottom, clearPaint)
    }

    private fun drawBackgroundColor(
        c: Canvas,
        itemView: View,
        eventDateLayout: ViewGroup,
        dX: Float,
        isReachThreshold: Boolean
    ) {
        val top = itemView.top
        // The fill extends past dX by the date layout width plus margin, scaled by the ratio. For
        // example, dX 50, layout width 100 and margin 16 give ratio 0.5 and a width of 50 + 58 =
        // 108.
        val viewWidth =
            dX.toInt() + ((eventDateLayout.width + context.resources.getDimension(R.dimen.calendar_agenda_view_horizontal_margin)) * getRatio(
                eventDateLayout,
                dX
            )).toInt()
        val bottom = itemView.bottom
        val backgroundColor = if (isReachThreshold) R.color.LC102 else R.color.swipe_action_more

        ColorDrawable().apply {
            setBounds(0, top, viewWidth, bottom)
            color = ContextCompat.getColor(context, backgroundColor)
            draw(c)
        }
    }

    private fun getRatio(eventDateLayout: ViewGroup, dX: Float): Float {
        val viewWidth = eventDateLayout.width
        // Clamped at 1, so the fades reach full opacity once dX covers the date layout's width.
        return min(1f, abs(dX) / viewWidth)
    }

    private fun drawIcon(
        c: Canvas,
        itemView: View,
        eventDateLayout: ViewGroup,
        dX: Float,
        isVisibleEvent: Boolean
    ) {
        val ratio = getRatio(eventDateLayout, dX)
        // This is an offset inside the row; itemView.top is added when the bounds are set.
        val top = getIconMargin(itemView, isVisibleEvent)

        getIconDrawable(isVisibleEvent)?.apply {
            val left = getIconLeft()
            val right = getIconLeft() + getIconWidth(isVisibleEvent)
            val bottom = getIconBottom(itemView, isVisibleEvent)
            // Opacity follows the ratio, so a swipe of half the date layout width gives about 127.
            alpha = (ALPHA_MAX * ratio).toInt()
            setBounds(left, top + itemView.top, right, bottom)
            draw(c)
        }
    }

    private fun getIconDrawable(isVisibleEvent: Boolean): Drawable? {
        // A currently visible event shows the invisible icon, previewing the hide action, and the
        // reverse for a hidden event.
        val drawableRes = if (isVisibleEvent) R.drawable.ic_invisible else R.drawable.ic_visible
        // Each call resolves and tints the drawable again, and the size helpers below call this as
        // well.
        return ContextCompat.getDrawable(context, drawableRes)?.apply {
            setTint(ContextCompat.getColor(context, R.color.LC4))
        }
    }

    private fun getIconMargin(itemView: View, isVisibleEvent: Boolean): Int {
        // Centers the icon and a 20 sp text band vertically by halving the height left over. For
        // example, a 200 px row, a 72 px icon and a 60 px band give 34.
        return (itemView.bottom - itemView.top - getIconHeight(isVisibleEvent) - ViewUtilities.convertSpToPixel(
            HIDE_TEXT_HEIGHT,
            context
        ).toInt()) / 2
    }

    private fun getIconHeight(isVisibleEvent: Boolean): Int {
        // Returns 0 if the resource resolves to null.
        return getIconDrawable(isVisibleEvent)?.intrinsicHeight ?: 0
    }

    private fun getIconLeft(): Int {
        return ViewUtilities.convertDpToPixel(HIDE_ICON_LEFT, context).toInt()
    }

    private fun getIconWidth(isVisibleEvent: Boolean): Int {
        return getIconDrawable(isVisibleEvent)?.intrinsicWidth ?: 0
    }

    private fun getIconBottom(itemView: View, isVisibleEvent: Boolean): Int {
        // Gives the bottom in parent coordinates, unlike getIconMargin, which is relative to the
        // row.
        return itemView.top + getIconMargin(
            itemView,
            isVisibleEvent
        ) + getIconHeight(isVisibleEvent)
    }

    private fun drawText(
        c: Canvas,
        itemView: View,
        eventDateLayout: ViewGroup,
        dX: Float,
        isVisibleEvent: Boolean
    ) {
        val ratio = getRatio(eventDateLayout, dX)

        Paint().apply {
            color = ContextCompat.getColor(context, R.color.LC4)
            style = Paint.Style.FILL
            textSize = ViewUtilities.convertSpToPixel(HIDE_TEXT_SIZE, context).toFloat()
            textAlign = Paint.Align.LEFT
            alpha = (ALPHA_MAX * ratio).toInt()
            val text =
                context.getString(if (isVisibleEvent) R.string.calendar_event_hide else R.string.calendar_event_unhide)

            Rect().also {
                getTextBounds(text, 0, text.length, it)
                val textWidth = it.width()
                // Centers the label under the icon: the icon's center minus half the measured text
                // width.
                val left = getIconLeft() + getIconWidth(isVisibleEvent) / 2 - textWidth / 2
                // drawText takes y as the text baseline, so the baseline sits 15 dp below the
                // icon's bottom.
                val bottom = getIconBottom(itemView, isVisibleEvent) + ViewUtilities.convertDpToPixel(
                    MARGIN_BETWEEN_HIDE_ICON_AND_TEXT, context
                )

                c.drawText(text, left.toFloat(), bottom, this)
            }
        }
    }

    companion object {
        private const val HIDE_TEXT_SIZE = 14f  // Sp
        private const val HIDE_TEXT_HEIGHT = 20f  // Sp
        private const val MARGIN_BETWEEN_HIDE_ICON_AND_TEXT = 15f  // Dp
        private const val HIDE_ICON_LEFT = 31.5f  // Dp
        /**
         * Full opacity for both Paint and Drawable alpha, scaled by the swipe ratio.
         */
        private const val ALPHA_MAX = 255
    }
}
