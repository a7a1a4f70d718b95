/*
 * Lets page JavaScript report document readiness: bindTo registers this object as SYNOHandler, and
 * jsOnDocumentReady forwards to the subclass's onDocumentReady.
 */
package com.zalvono.dsmail.util

import android.webkit.JavascriptInterface
import android.webkit.WebView

abstract class BaseJavaScriptCallback {

    abstract fun onDocumentReady(pageUrl: String)

    @JavascriptInterface
    fun jsOnDocumentReady(pageUrl: String) {
        onDocumentReady(pageUrl)
    }

    fun bindTo(webView: WebView) {
        webView.addJavascriptInterface(this, CALLBACK_NAME_IN_JS)
    }

    companion object {
        const val CALLBACK_NAME_IN_JS = "SYNOHandler"
    }
}
