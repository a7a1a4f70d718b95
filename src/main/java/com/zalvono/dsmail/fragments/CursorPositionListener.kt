/*
 * Converts a cursor position reported by the editor from dp to pixels and hands it to the
 * composer's auto-scroll check.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.util.ViewUtilities

class CursorPositionListener(private val context: Context, private val fragment: ComposerFragment) : (WebViewController.CursorPositionVo) -> Unit {

    override fun invoke(cursorPositionVo: WebViewController.CursorPositionVo) {
        // Both the position and the height are cut to whole pixels by toInt after conversion.
        val positionY = ViewUtilities.convertDpToPixel(cursorPositionVo.y, context).toInt()
        val positionHeight = ViewUtilities.convertDpToPixel(cursorPositionVo.height, context).toInt()
        fragment.checkAutoScroll(positionY, positionHeight)
    }
}
