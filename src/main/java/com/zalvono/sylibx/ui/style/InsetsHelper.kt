package com.zalvono.sylibx.ui.style

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Applies window insets (system bars and display cutout) to a view's padding or margins, on the
 * sides given as [Direction] flags. Nothing is applied unless [applyInsetsCondition] holds for
 * the view's context.
 */
object InsetsHelper {

    @IntDef(flag = true, value = [Direction.NONE, Direction.LEFT, Direction.TOP, Direction.RIGHT, Direction.BOTTOM])
    @Retention(AnnotationRetention.SOURCE)
    annotation class Direction {
        companion object {
            const val NONE = 0
            const val LEFT = 1
            const val TOP = 1 shl 1
            const val RIGHT = 1 shl 2
            const val BOTTOM = 1 shl 3
            const val HORIZONTAL = LEFT or RIGHT
            const val VERTICAL = TOP or BOTTOM
            const val ALL = HORIZONTAL or VERTICAL
        }
    }

    enum class Mode {
        PADDING,
        MARGIN
    }

    var applyInsetsCondition: (Context) -> Boolean = { true }

    private val defaultTypeMask: Int
        get() = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

    /**
     * Adds the insets of the sides in [padding] to this view's padding (or margins, by [mode]),
     * on top of the values it has now. [typeMaskProvider] turns the default inset types into the
     * ones used; [onApplyInsets] gets the insets each time they change; with [consume] the insets
     * do not reach the children.
     */
    fun View.applyWindowInsets(
            @Direction padding: Int = Direction.ALL,
            mode: Mode = Mode.PADDING,
            consume: Boolean = false,
            typeMaskProvider: (Int) -> Int = { it },
            onApplyInsets: ((Insets) -> Unit)? = null
    ) {
        if (!applyInsetsCondition(context)) {
            return
        }
        val initialLeft: Int
        val initialTop: Int
        val initialRight: Int
        val initialBottom: Int
        val marginParams = layoutParams as? ViewGroup.MarginLayoutParams
        if (mode == Mode.MARGIN) {
            initialLeft = marginParams?.leftMargin ?: 0
            initialTop = marginParams?.topMargin ?: 0
            initialRight = marginParams?.rightMargin ?: 0
            initialBottom = marginParams?.bottomMargin ?: 0
        } else {
            initialLeft = paddingLeft
            initialTop = paddingTop
            initialRight = paddingRight
            initialBottom = paddingBottom
        }
        val typeMask = typeMaskProvider(defaultTypeMask)

        ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
            val insets = windowInsets.getInsets(typeMask)
            val left = initialLeft + if (padding and Direction.LEFT != 0) insets.left else 0
            val top = initialTop + if (padding and Direction.TOP != 0) insets.top else 0
            val right = initialRight + if (padding and Direction.RIGHT != 0) insets.right else 0
            val bottom = initialBottom + if (padding and Direction.BOTTOM != 0) insets.bottom else 0
            if (mode == Mode.MARGIN) {
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.setMargins(left, top, right, bottom)
                    view.layoutParams = it
                }
            } else {
                view.setPadding(left, top, right, bottom)
            }
            onApplyInsets?.invoke(insets)
            if (consume) WindowInsetsCompat.CONSUMED else windowInsets
        }
        if (isAttachedToWindow) {
            ViewCompat.requestApplyInsets(this)
        } else {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }
    }
}
