/*
 * A settings row built from an inflated layout with an icon, a title and a subtitle. The XML
 * constructors read the title, subtitle and icon from the ItemSettingView attributes and apply
 * them, hiding the subtitle when it is empty. setEnabled also updates the three child views.
 */
package com.zalvono.dsmail.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemSettingViewBinding
import com.zalvono.dsmail.ext.setEnabledStateAndAlpha

class ItemSettingView : ConstraintLayout {

    /**
     * Assigned in init, and it must be assigned before setSubTitle, setIcon or setEnabled run.
     */
    private lateinit var viewBinding: ItemSettingViewBinding

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        viewBinding = ItemSettingViewBinding.inflate(LayoutInflater.from(context), this)

        // The TypedArray is recycled right after the three values are read. A missing title or
        // subtitle becomes an empty string, and a missing icon becomes resource id 0.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingView)
        val title = typedArray.getString(R.styleable.ItemSettingView_title).orEmpty()
        val subtitle = typedArray.getString(R.styleable.ItemSettingView_subtitle).orEmpty()
        val iconId = typedArray.getResourceId(R.styleable.ItemSettingView_icon, 0)
        typedArray.recycle()

        setTitle(title)
        setSubTitle(subtitle)
        setIcon(iconId)
    }

    private fun setTitle(title: CharSequence) {
        viewBinding.title.text = title
    }

    fun setSubTitle(subTitle: CharSequence) {
        viewBinding.subtitle.apply {
            text = subTitle
            // GONE rather than INVISIBLE, so an empty subtitle takes no space and the row lays out
            // as title only.
            visibility = if (subTitle.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        viewBinding.icon.setImageResource(iconRes)
    }

    override fun setEnabled(enabled: Boolean) {
        // Applied to each child as well as the row, so the icon, title and subtitle follow the
        // row's enabled state.
        super.setEnabled(enabled)
        viewBinding.icon.setEnabledStateAndAlpha(enabled)
        viewBinding.title.setEnabledStateAndAlpha(enabled)
        viewBinding.subtitle.setEnabledStateAndAlpha(enabled)
    }
}
