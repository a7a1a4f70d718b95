package com.zalvono.dsmail.model.editor

import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalvono.sylibx.ui.documents.util.WebViewUtil
import io.reactivex.subjects.CompletableSubject

object WebViewHelper {

    /**
     * Loads the viewer page into webView for HTML that the caller then puts in through the page's
     * script API (JavascriptHandler). subjectLoaded completes once the page has finished loading,
     * and callers wait for it before they set any content. isAdaptiveDarkModeAllowed lets the
     * page darken with the app's dark mode, as the message viewer does.
     */
    @JvmStatic
    @JvmOverloads
    fun initWebViewViewer(webView: WebView, subjectLoaded: CompletableSubject, isAdaptiveDarkModeAllowed: Boolean = false) {
        webView.settings.javaScriptEnabled = true
        WebViewUtil.setAdaptiveDarkModeIfPossible(webView, isAdaptiveDarkModeAllowed, false)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                subjectLoaded.onComplete()
            }
        }
        webView.loadUrl(WebViewController.VIEWER_URL)
    }
}
