/*
 * Handles link clicks by passing the span's URL and the clicked view's context to
 * IntentActionHelper.openUrlWithErrorDialog.
 */
package com.zalvono.dsmail.widget.span

import android.text.style.URLSpan
import android.view.View

import com.zalvono.dsmail.util.IntentActionHelper

class CustomURLSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        val ctx = widget.context
        IntentActionHelper.openUrlWithErrorDialog(ctx, url)
    }
}
