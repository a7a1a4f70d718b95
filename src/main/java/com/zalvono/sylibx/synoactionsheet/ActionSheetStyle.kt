/*
 * Bundles a text-appearance style ID with colour resource IDs used to tint icons, for image
 * buttons and text buttons. The abstract constructors are private, so the only variants are the
 * nested Black and Red singletons and Custom, which takes any IDs. The companion fields expose
 * black and red as static fields for Java callers.
 */
package com.zalvono.sylibx.synoactionsheet

import com.zalvono.core.R

/**
 * Action sheet style for image button / text button
 */
class ActionSheetStyle {

    /**
     * fontSecondary is applied as the label's text appearance, and iconTintColor is always applied
     * as the icon tint.
     */
    abstract class ImageButton private constructor(
        val fontSecondary: Int, val iconTintColor: Int
    ) {
        class Custom(fontSecondary: Int, iconTintColor: Int) :
            ImageButton(fontSecondary, iconTintColor)

        object Black : ImageButton(R.style.actionSheetFontBlackSecondary, R.color.actionSheetC3)
        object Red : ImageButton(R.style.actionSheetFontRedSecondary, R.color.actionSheetC15)

        companion object {
            @JvmField
            val black = Black

            @JvmField
            val red = Red
        }
    }

    /**
     * A null tint ID leaves that icon's own colours. Black and Red tint only the start icon.
     */
    abstract class TextButton private constructor(
        val fontPrimary: Int,
        val startIconTintColor: Int?,
        val endIconTintColor: Int? = null
    ) {
        class Custom(
            fontPrimary: Int,
            startIconTintColor: Int?,
            endIconTintColor: Int? = null
        ) : TextButton(fontPrimary, startIconTintColor, endIconTintColor)

        object Black : TextButton(R.style.actionSheetFontBlackPrimary, R.color.actionSheetC3, null)
        object Red : TextButton(R.style.actionSheetFontRedPrimary, R.color.actionSheetC15, null)

        companion object {
            @JvmField
            val black = Black

            @JvmField
            val red = Red
        }
    }
}
