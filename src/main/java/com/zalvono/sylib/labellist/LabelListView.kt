/*
 * Turns labels into chips drawn inline in one line of text. setLabelList appends each label's
 * shown name, covers it with a ChipSpan and follows it with a plain space. ChipSpan reports a
 * width of the text plus padding on both sides plus a gap, and draws a rounded background with the
 * text over it. The padding, radius and gap are converted from dp once, at construction.
 */
package com.zalvono.sylib.labellist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows labels in one line as coloured chips, each with the label's own text and background
 * colours; a nested label shows the last part of its path. The view is gone while there is no
 * label.
 */
class LabelListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Padding goes on each side of the text; the gap is a blank strip after the chip and is
     * counted in the span's width.
     */
    private val chipPadding = dp(4f)
    private val chipRadius = dp(2f)
    private val chipGap = dp(4f)

    /**
     * One line with an end ellipsis: chips that don't fit are cut off at the end.
     */
    init {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setLabelList(labelList: List<Label>?) {
        val builder = SpannableStringBuilder()
        labelList.orEmpty().forEach { label ->
            val name = if (label.isFirstLevel) label.name else label.name.substringAfterLast(label.pathSeparator)
            // Skipping empty names avoids empty chips; a list with only empty names leaves the
            // view GONE.
            if (name.isEmpty()) {
                return@forEach
            }
            val start = builder.length
            builder.append(name)
            builder.setSpan(ChipSpan(opaque(label.bgColor), opaque(label.fgColor)), start, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The space lies outside the span and is drawn as ordinary text between the chips.
            builder.append(' ')
        }
        text = builder
        // A null or empty list gives an empty builder, which hides the view.
        visibility = if (builder.isEmpty()) GONE else VISIBLE
    }

    /** Colours given as plain RGB get a full alpha; ones with an alpha byte keep it. */
    private fun opaque(color: Int): Int = if (color ushr 24 == 0) color or 0xFF000000.toInt() else color

    private fun dp(value: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private inner class ChipSpan(private val bgColor: Int, private val fgColor: Int) : ReplacementSpan() {

        // For example, text 40 px wide with padding 8 px and a gap of 8 px gives 40 + 16 + 8 = 64.
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
                Math.round(paint.measureText(text, start, end) + chipPadding * 2 + chipGap)

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
                          bottom: Int, paint: Paint) {
            // The background excludes the gap, so the gap stays unpainted after the chip.
            val width = paint.measureText(text, start, end) + chipPadding * 2
            val oldColor = paint.color
            paint.color = bgColor
            // The background spans the line's full height, from top to bottom.
            canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), chipRadius, chipRadius, paint)
            paint.color = fgColor
            canvas.drawText(text, start, end, x + chipPadding, y.toFloat(), paint)
            // The paint is shared with the rest of the text, so its colour is restored.
            paint.color = oldColor
        }
    }
}
