/*
 * A WebView subclass for showing messages that reports the end of each pinch gesture and builds
 * its own context menus for links and email addresses. When a pinch ends, it scrolls back to the
 * top and emits the scrollY from before the pinch through feedbackScaleObservable, which completes
 * when the view is detached. The context menu data comes either from the platform hit test or,
 * after enableJsContextMenuHandler, from a JavaScript bridge. The bridge stores a hit result, then
 * asks the main thread to show the menu, and onCreateContextMenu reads and clears that result.
 * Each WebViewClient that is set is wrapped so that its callbacks are forwarded.
 */
package com.zalvono.dsmail.widget.messageview

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.util.Pair
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.IntentActionHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class SynoWebView : WebView {
    /**
     * Emits the scrollY from before each pinch ends. It is a PublishSubject, so a subscriber only
     * gets the values emitted after it subscribes.
     */
    private val mSubjectScale: Subject<Int> = PublishSubject.create()
    private val mScaleGestureDetector: ScaleGestureDetector

    /**
     * Once set to true by enableJsContextMenuHandler, it is never reset, and onCreateContextMenu
     * then reads only the JavaScript result instead of the hit test.
     */
    private var mIsJsContextMenuEnabled = false
    /**
     * Written by SynoJsContextMenuHandler and read once by onCreateContextMenu, which then sets it
     * back to null.
     */
    private var mJsTriggerResult: SynoHitResult? = null // Store the result from JS interface

    /**
     * Has the same type/extra shape as HitTestResult, so both menu sources feed the same when
     * branch.
     */
    private class SynoHitResult(val type: Int, val extra: String)

    /**
     * Exposed only as an Observable so callers subscribe to it rather than emit on it.
     */
    val feedbackScaleObservable: Observable<Int>
        get() = mSubjectScale

    constructor(context: Context) : super(context) {
        // The detector is only used to find the end of a gesture. onScaleBegin must return true,
        // or onScaleEnd is never called. Example: a pinch ending at scrollX 40, scrollY 900
        // scrolls to (40, 0) and emits 900.
        mScaleGestureDetector = ScaleGestureDetector(getContext(), object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // do nothing
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                val currentScrollY = scrollY
                val currentScrollX = scrollX
                scrollTo(currentScrollX, 0)
                mSubjectScale.onNext(currentScrollY)
            }
        })
    }

    /**
     * Same pinch listener as the one-argument constructor, since every constructor has to set
     * mScaleGestureDetector.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mScaleGestureDetector = ScaleGestureDetector(getContext(), object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // do nothing
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                val currentScrollY = scrollY
                val currentScrollX = scrollX
                scrollTo(currentScrollX, 0)
                mSubjectScale.onNext(currentScrollY)
            }
        })
    }

    /**
     * Same pinch listener again, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mScaleGestureDetector = ScaleGestureDetector(getContext(), object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                val currentScrollY = scrollY
                val currentScrollX = scrollX
                scrollTo(currentScrollX, 0)
                mSubjectScale.onNext(currentScrollY)
            }
        })
    }

    /**
     * Compares the scrollable content width with the view width. Example: a range of 1200 with a
     * width of 1080 gives true, and equal values give false.
     */
    fun isContentOverWidth(): Boolean {
        return computeHorizontalScrollRange() > width
    }

    override fun onDetachedFromWindow() {
        // Completes the subject before detaching, so subscribers end. Any pinch after this emits
        // nothing, because a completed subject drops onNext.
        mSubjectScale.onComplete()
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the detector, but its result is ignored, so the WebView still gets
        // every touch for its own scrolling and zooming.
        mScaleGestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun setWebViewClient(client: WebViewClient) {
        // Only the callbacks that WebViewClientWrapper overrides reach the given client. Any other
        // callback gets the default WebViewClient behaviour.
        super.setWebViewClient(WebViewClientWrapper(client))
    }

    override fun addJavascriptInterface(obj: Any, name: String) {
        // Disable use of "SynoJsContextMenuHandler" to prevent us receives wrong events.
        if (SynoJsContextMenuHandler.TAG == name)
            // Throws Error, not Exception, so a caller that catches Exception will not catch it.
            throw Error("Expose name \"SynoJsContextMenuHandler\" is reserved, please choose another one.")

        super.addJavascriptInterface(obj, name)
    }

    fun enableJsContextMenuHandler() {
        mIsJsContextMenuEnabled = true
        // Calls super directly to skip the reserved-name check in the override above. Page scripts
        // reach the handler under TAG.
        super.addJavascriptInterface(SynoJsContextMenuHandler(this), SynoJsContextMenuHandler.TAG)
    }

    override fun onCreateContextMenu(menu: ContextMenu) {
        super.onCreateContextMenu(menu)
        val type: Int
        val extra: String?

        if (mIsJsContextMenuEnabled) {
            // Copied to a local so the null check and the reads below see the same value.
            val jsResult = mJsTriggerResult
            // Skip trigger when we don't get correct event from bridge.
            if (jsResult == null)
                // With no stored JavaScript result, the menu keeps only what super added. The
                // field is already null, so there is nothing to reset.
                return

            type = jsResult.type
            extra = jsResult.extra
        } else {
            // Falls back to the platform hit test for the element that was last touched.
            val result = hitTestResult
            type = result.type
            extra = result.extra
        }

        // Any other hit type, such as an image, adds no items.
        when (type) {
            HitTestResult.SRC_ANCHOR_TYPE ->
                addMenuItems(menu, extra, SRC_ANCHOR_MENU_ITEMS)

            HitTestResult.EMAIL_TYPE ->
                addMenuItems(menu, extra, EMAIL_MENU_ITEMS)
        }

        // Reset mJsTriggerResult to null to prevent invoke onCreateContextMenu multiple times without the correct one.
        mJsTriggerResult = null
    }

    private fun addMenuItems(menu: ContextMenu, extraContent: String?, items: List<Pair<Int, Int>>) {
        // The link or address becomes the menu header, and the same value is passed to every
        // action below.
        menu.setHeaderTitle(extraContent)
        // One listener serves all items and switches on the item id. It returns true to mark each
        // click as handled.
        val onMenuItemClickListener = MenuItem.OnMenuItemClickListener { item ->
            when (item.itemId) {
                CONTEXT_MENU_ITEM_ID__COPY_LINK -> IntentActionHelper.copyToClipBoard(context, extraContent)
                CONTEXT_MENU_ITEM_ID__SHARE_LINK -> IntentActionHelper.shareText(context, extraContent)
                CONTEXT_MENU_ITEM_ID__OPEN_URL -> IntentActionHelper.openUrlWithErrorDialog(context, extraContent)
                CONTEXT_MENU_ITEM_ID__SEND_MAIL -> IntentActionHelper.sendMail(context, extraContent)
            }
            true
        }

        // Items are added in list order, so the order of each companion list sets the order of the
        // menu.
        for (item in items) {
            val id = item.first
            val title = item.second
            menu.add(Menu.NONE, id, Menu.NONE, title).setOnMenuItemClickListener(onMenuItemClickListener)
        }
    }

    /**
     * Passes each overridden callback straight to target, including the deprecated overloads, so a
     * client that still implements them is called.
     */
    private class WebViewClientWrapper(private val target: WebViewClient) : WebViewClient() {
        @Deprecated("")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return target.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return target.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            target.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            target.onPageFinished(view, url)
        }

        override fun onLoadResource(view: WebView, url: String) {
            target.onLoadResource(view, url)
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            target.onPageCommitVisible(view, url)
        }

        @Deprecated("")
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return target.shouldInterceptRequest(view, url)
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            return target.shouldInterceptRequest(view, request)
        }

        @Deprecated("")
        override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) {
            target.onTooManyRedirects(view, cancelMsg, continueMsg)
        }

        @Deprecated("")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            target.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            target.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            target.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            target.onFormResubmission(view, dontResend, resend)
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            target.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            target.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
            target.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            target.onReceivedHttpAuthRequest(view, handler, host, realm)
        }

        override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
            return target.shouldOverrideKeyEvent(view, event)
        }

        override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
            target.onUnhandledKeyEvent(view, event)
        }

        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            target.onScaleChanged(view, oldScale, newScale)
        }

        override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) {
            target.onReceivedLoginRequest(view, realm, account, args)
        }
    }

    /**
     * Page JavaScript calls this to report which link or address was long-pressed, in place of the
     * platform hit test.
     */
    class SynoJsContextMenuHandler(private val synoWebView: SynoWebView) {

        companion object {
            const val TAG = "SynoJsContextMenuHandler"
        }

        /**
         * JavaScript interface methods run off the UI thread. The field is cleared first so that
         * an unsupported type leaves no stale result for the next menu.
         */
        @JavascriptInterface
        fun onLinkContextMenuEvent(type: Int, url: String) {
            // Reset stored trigger first
            synoWebView.mJsTriggerResult = null
            when (type) {
                WebView.HitTestResult.EMAIL_TYPE, WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                    // Store result from JS to use in onCreateContextMenu
                    synoWebView.mJsTriggerResult = SynoHitResult(type, url)
                    // subscribeOn(mainThread) makes doOnNext run on the main thread, where
                    // showContextMenu leads to onCreateContextMenu reading the result stored
                    // above.
                    Observable.just(synoWebView)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnNext { webView -> webView.showContextMenu() }
                            .subscribe()
                }
            }
        }
    }

    companion object {
        /**
         * Item ids that the shared click listener in addMenuItems switches on. They only need to
         * be distinct.
         */
        private const val CONTEXT_MENU_ITEM_ID__COPY_LINK = 0
        private const val CONTEXT_MENU_ITEM_ID__SHARE_LINK = 1
        private const val CONTEXT_MENU_ITEM_ID__OPEN_URL = 2
        private const val CONTEXT_MENU_ITEM_ID__SEND_MAIL = 3

        /**
         * Link menu order: open in browser, copy, share.
         */
        private val SRC_ANCHOR_MENU_ITEMS = listOf(
                Pair<Int, Int>(CONTEXT_MENU_ITEM_ID__OPEN_URL, R.string.open_in_browser),
                Pair<Int, Int>(CONTEXT_MENU_ITEM_ID__COPY_LINK, R.string.copy_url),
                Pair<Int, Int>(CONTEXT_MENU_ITEM_ID__SHARE_LINK, R.string.share_link)
        )

        /**
         * The "copy" entry reuses the COPY_LINK id, so it copies the email address through the
         * same clipboard call.
         */
        private val EMAIL_MENU_ITEMS = listOf(
                Pair<Int, Int>(CONTEXT_MENU_ITEM_ID__SEND_MAIL, R.string.send_email),
                Pair<Int, Int>(CONTEXT_MENU_ITEM_ID__COPY_LINK, R.string.copy)
        )
    }
}
