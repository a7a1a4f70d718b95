package com.zalvono.sylibx.ui.documents.util

import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView

/**
 * WebView settings of the document screens.
 */
object WebViewUtil {

    /**
     * Lets the WebView darken the page when the app shows in dark mode (or always, with
     * [isForced]); [isAllowed] false keeps pages as they are. Before Android 10 pages are never
     * darkened.
     */
    @JvmStatic
    fun setAdaptiveDarkModeIfPossible(webView: WebView, isAllowed: Boolean, isForced: Boolean) {
        val isNightMode = (webView.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        val darken = isAllowed && (isForced || isNightMode)
        val settings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings.isAlgorithmicDarkeningAllowed = darken
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            settings.forceDark = if (darken) android.webkit.WebSettings.FORCE_DARK_ON else android.webkit.WebSettings.FORCE_DARK_OFF
        }
    }
}
