/*
 * Drives an Android WebView that loads one of four bundled HTML pages (viewer, editor, quick
 * compose, printer) and fills it with a mail message through JavaScript calls made by
 * JavascriptHandler. setMessage stores the message, adds a fresh random token to the page URL and
 * loads it. When the page script reports it is ready and the token matches, the message is
 * applied: base URL, content, quotes and a mode-specific init call go to the page, and then the
 * page is asked for its inline images. Page events (content edits, cursor moves, image and date
 * taps) arrive through SynoEditorHandler's @JavascriptInterface methods, key presses arrive
 * through the WebViewClient, and both are re-emitted on Rx subjects that callers observe. The
 * other public methods send editing and AI-mode commands to the page, and some return results
 * through callbacks.
 */
package com.zalvono.dsmail.model.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.attachment.data.ExternalInlineImage;
import com.zalvono.dsmail.model.attachment.data.IfInlineImage;
import com.zalvono.dsmail.model.attachment.data.InternalInlineImage;
import com.zalvono.dsmail.model.attachment.data.LinkAttachment;
import com.zalvono.dsmail.model.attachment.data.Sticker;
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent;
import com.zalvono.dsmail.model.data.SubscribeMessageInfo;
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.firebase.FireBaseEvent;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.dsmail.util.ByteUnits;
import com.zalvono.dsmail.util.IntentActionHelper;
import com.zalvono.dsmail.util.StringUtil;
import com.zalvono.dsmail.widget.messageview.SynoWebView;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylibx.ui.documents.util.WebViewUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Subclass of HtmlController that overrides applyMessage, setupComposingContent and
 * notifyOnApplyMessageFinished; the mode chosen at construction fixes which page loads and which
 * init call runs.
 */
public class WebViewController extends HtmlController {
    private static final String LOG_TAG = WebViewController.class.getSimpleName();
    /**
     * Default font size the WebView is forced to. setupFontSize casts it to int, so the setting
     * actually becomes 13, while the text-zoom scale still divides by 13.5.
     */
    private static final float TARGET_DEFAULT_FONT_SIZE = 13.5f;
    private static final int BASE_TEXT_ZOOM = 100;
    /**
     * Query parameter that carries the per-load UUID; the document-ready callback reads it to
     * discard reports from earlier loads.
     */
    private static final String QUERY_KEY_PAGE_TOKEN = "token";
    public static final String VIEWER_URL = "file:///android_asset/mailbrowser/viewer.html";
    private static final String EDITOR_URL = "file:///android_asset/mailbrowser/editor.html";
    private static final String QUICK_COMPOSE_URL = "file:///android_asset/mailbrowser/quick_compose.html";
    private static final String PRINTER_URL = "file:///android_asset/mailbrowser/printer.html";
    /**
     * Value of an element's type attribute that marks a shared-mailbox notification letter;
     * parseSubscribeMessage searches for it.
     */
    private static final String SUBSCRIBE_TYPE = "syno-sharedmailbox-notification-letter";

    /**
     * The BehaviorSubjects here (content change, subscribe info, key event) replay their latest
     * value to new subscribers, while the PublishSubjects (cursor, image click) deliver only
     * events emitted after a subscription.
     */
    private final Subject<Boolean> mSubjectOnContentChange = BehaviorSubject.create();
    private final Subject<CursorPositionVo> mSubjectCursorPosition = PublishSubject.create();
    private final Subject<SubscribeMessageInfo> mSubjectSubscribeInfo = BehaviorSubject.create();
    private final Subject<String> mSubjectOnClickImage = PublishSubject.create();
    private final Subject<KeyEvent> mSubjectOnKeyEvent = BehaviorSubject.create();

    /**
     * Only viewer instances enable the JS context-menu handler, and only when the view is a
     * SynoWebView.
     */
    public static WebViewController generateInstanceForViewer(Context context, WebView webView) {
        if (webView instanceof SynoWebView) {
            ((SynoWebView) webView).enableJsContextMenuHandler();
        }
        return new WebViewController(context, webView, BrowserMode.Viewer);
    }

    public static WebViewController generateInstanceForEditor(Context context, WebView webView) {
        return new WebViewController(context, webView, BrowserMode.Editor);
    }

    public static WebViewController generateInstanceForQuickCompose(Context context, WebView webView) {
        return new WebViewController(context, webView, BrowserMode.QuickCompose);
    }

    public static WebViewController generateInstanceForPrinter(Context context, WebView webView) {
        return new WebViewController(context, webView, BrowserMode.Printer);
    }

    private final JavascriptHandler mJavascriptHandler;
    private EventListener mEventListener;
    private final WebView mWebView;
    /**
     * Re-applies font sizing whenever the text_zoom_ratio preference changes. It is kept in a
     * field because SharedPreferences keeps no strong reference to registered listeners, so a
     * listener passed inline could be garbage-collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = (prefs, key) -> {
        if ("text_zoom_ratio".equals(key)) {
            setupFontSize(prefs);
        }
    };
    /**
     * Replaced in the constructor by the WebView's own default size, before setupFontSize changes
     * that setting. It stays fixed afterwards, so every later zoom change scales from the same
     * base.
     */
    private int mOriginalDefaultFontSize = 16; // 16sp as default
    private final Context mContext;
    /**
     * Random token of the latest load started by setMessage; null until setMessage is first
     * called.
     */
    private UUID mPageToken;
    private DisplayMessageInfo mDisplayMessageInfo;
    private final BrowserMode mBrowserMode;
    /**
     * Bundled page URL, without the token, for the current load. shouldOverrideUrlLoading sends
     * any other URL out of the app; while this is null, all navigation stays in the WebView.
     */
    private String mOriginalUrl;
    private final SynoWebViewClient mWebViewClient;

    private WebViewController(Context context, WebView webView, BrowserMode browserMode) {
        mContext = context;
        mWebView = webView;
        mBrowserMode = browserMode;
        mJavascriptHandler = new JavascriptHandler(webView);
        WebSettings settings = webView.getSettings();
        // Pinch zoom is turned on only for scalable modes, which means Viewer alone.
        if (browserMode.isScalable()) {
            settings.setBuiltInZoomControls(true);
            //Set the Web Tab with the Zoom feature but without the Zoom-in/out Button
            settings.setDisplayZoomControls(false);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Printer pages skip adaptive dark mode; every other mode requests it.
        if (browserMode != BrowserMode.Printer) {
            WebViewUtil.setAdaptiveDarkModeIfPossible(webView, true, false);
        }

        // Must be read before setupFontSize runs, because that call replaces the default font size
        // with 13.
        mOriginalDefaultFontSize = settings.getDefaultFontSize();
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        setupFontSize(defaultSharedPreferences);
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        // Supplies message fields to the date-tap handling. Each getter returns an empty string
        // when no message is set, and getPlainText also turns a null plain body into an empty
        // string.
        SynoEditorHandler synoEditorHandler = new SynoEditorHandler(context, new MessageInfoCallback() {
            @Override
            public String getSubject() {
                if (mDisplayMessageInfo != null) {
                    return mDisplayMessageInfo.getSubject();
                }
                return "";
            }

            @Override
            public String getPlainText() {
                if (mDisplayMessageInfo != null) {
                    String plain = mDisplayMessageInfo.getOriginalMessage().tryToGetValidBody().getPlain();
                    return plain == null ? "" : plain;
                }
                return "";
            }

            @Override
            public String getRfcId() {
                if (mDisplayMessageInfo != null) {
                    return mDisplayMessageInfo.getOriginalMessage().getRfcMessageId();
                }
                return "";
            }
        });
        // A Subject is also an Observer, so each handler subject forwards its events into the
        // matching controller subject that callers observe.
        synoEditorHandler.mSubjectOnContentChange.subscribe(mSubjectOnContentChange);
        synoEditorHandler.mSubjectCursorPosition.subscribe(mSubjectCursorPosition);
        synoEditorHandler.mSubjectOnClickImage.subscribe(mSubjectOnClickImage);
        // Navigation to any URL other than mOriginalUrl, such as a tapped link, is cancelled and
        // handed to IntentActionHelper.openUrlWithErrorDialog.
        mWebViewClient = new SynoWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SynoLog.d(LOG_TAG, "shouldOverrideUrlLoading: " + url);
                if (mOriginalUrl != null && !mOriginalUrl.equals(url)) {
                    IntentActionHelper.openUrlWithErrorDialog(mContext, url);
                    return true;
                } else {
                    // Not surfing outside
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                mSubjectOnKeyEvent.onNext(event);
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                mSubjectOnKeyEvent.onNext(event);
                super.onUnhandledKeyEvent(view, event);
            }
        };
        // Runs when the page script reports readiness. Posting moves the work onto the WebView's
        // UI thread, and the work is skipped if the WebView is no longer attached.
        synoEditorHandler.setOnDocumentReadyCallback((String url) -> {
            mWebView.post(() -> {
                SynoLog.d(LOG_TAG, "onDocumentReady: " + url);
                if (!mWebView.isAttachedToWindow()) return;
                // The document is ready, but we have to check the page is really loaded or not, because
                // we may apply multiple message body, we should not apply outdated message data.
                Uri uri = Uri.parse(url);
                String token = uri.getQueryParameter(QUERY_KEY_PAGE_TOKEN);
                UUID uuid = UUID.fromString(token);
                // A token from an earlier setMessage means this load was superseded; applying it
                // would put old message data on screen.
                if (!mPageToken.equals(uuid)) {
                    // Outdated
                    return;
                }
                // Stops a second ready report for the same load from applying the message twice.
                if (mWebViewClient.isLoaded()) {
                    // Page already loaded.
                    return;
                }
                // Apply message after document is ready, or the WebView may not good shown.
                applyMessage(mDisplayMessageInfo);
                // Marks this load as done, so further ready reports carrying the same token stop
                // at the isLoaded check.
                mWebViewClient.setLoaded(true);
            });
        });
        synoEditorHandler.bindTo(webView);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the debug log; returning true marks the message as
                // handled.
                SynoLog.d(LOG_TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ":" + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts are logged as errors and then left to the default WebChromeClient
                // handling.
                SynoLog.e(LOG_TAG, "onJsAlert: " + url + ", " + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Worked example: with a WebView default of 16 and the preference "1.2", the scale is 16/13.5
     * ≈ 1.185, text zoom is (int)(1.185 × 1.2 × 100) = 142, and the default font is set to 13. The
     * ratio defaults to "1"; a non-numeric value makes Float.valueOf throw NumberFormatException.
     */
    private void setupFontSize(SharedPreferences prefs) {
        String fontSizeRatioStr = prefs.getString("text_zoom_ratio", "1");
        Float fontSizeRatio = Float.valueOf(fontSizeRatioStr);
        float currentDefaultFontSizeScale = mOriginalDefaultFontSize * 1.0f / TARGET_DEFAULT_FONT_SIZE;
        WebSettings settings = mWebView.getSettings();
        if (settings != null) {
            // Force default font size to TARGET_DEFAULT_FONT_SIZE
            settings.setDefaultFontSize((int) TARGET_DEFAULT_FONT_SIZE);
            settings.setTextZoom((int) (currentDefaultFontSizeScale * fontSizeRatio * BASE_TEXT_ZOOM));
        }
    }

    public void setOnWebViewFocusChanged(View.OnFocusChangeListener listener) {
        mWebView.setOnFocusChangeListener(listener);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public boolean isWebViewFocused() {
        return mWebView.isFocused();
    }

    /**
     * Order matters: the loaded flag and token are reset before loadUrl, so the coming ready
     * report is matched against the new token. In viewer mode the loaded URL is
     * viewer.html?token=<uuid>. The given listener replaces any previous one.
     */
    public void setMessage(DisplayMessageInfo messageInfo, EventListener eventListener) {
        mDisplayMessageInfo = messageInfo;
        mEventListener = eventListener;
        mWebViewClient.resetLoaded();
        mPageToken = UUID.randomUUID();
        mOriginalUrl = mBrowserMode.getUrl();
        mWebView.loadUrl(mOriginalUrl + "?" + QUERY_KEY_PAGE_TOKEN + "=" + mPageToken.toString());
    }

    @Override
    protected void applyMessage(MessageBody.DisplayData displayData) {
        MailWorkEnvironment mailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance();
        ConnectionManager connectionManager = mailWorkEnvironment.getConnectionManager();
        try {
            connectionManager.makeSureURL(mailWorkEnvironment);
        } catch (RelayException e) {
            e.printStackTrace();
        }
        URL serverUrl = connectionManager.getURL();
        if (serverUrl != null) {
            setBaseUrl(serverUrl.toString());
        }

        final String content = displayData.getContent();
        final List<String> blockquotes = displayData.getBlockQuoteList();
        final boolean isExceedDisplayLimit = displayData.isExceedLimit();
        // Content is flagged as viewer content only in Viewer mode; empty content sends nothing to
        // the page.
        setContent(content, mBrowserMode == BrowserMode.Viewer);
        setBlockQuotes(blockquotes);
        // The alert needs an attached window; a detached WebView shows no warning about the
        // oversized body.
        if (isExceedDisplayLimit && mWebView.isAttachedToWindow()) {
            new AlertDialog.Builder(mContext)
                .setMessage(R.string.str_exceed_display_limit_size)
                .setPositiveButton(R.string.str_ok, null)
                .show();
        }
        switch (mBrowserMode) {
            case Editor:
                initEditor();
                break;
            case QuickCompose:
                initQuickCompose();
                break;
            case Printer:
                initPrinter();
                break;
            case Viewer:
            default:
                initViewer(content);
                break;
        }
        // Issued after the init call, so the page lists the images of the content set above,
        // including a swapped-in subscribe page.
        listInlineImageUrl();
    }

    /**
     * Sets the arrival date first. For a shared-mailbox notification it then swaps in a generated
     * subscribe page, turns date marking off and publishes the parsed info; otherwise date marking
     * follows the user preference. Requires mDisplayMessageInfo to be set.
     */
    private void initViewer(String content) {
        setArrivalDate(mDisplayMessageInfo.getOriginalMessage().getArrivalDate());
        SubscribeMessageInfo subscribeMessageInfo = parseSubscribeInfo(content);

        if (subscribeMessageInfo != null) {
            String subscribe = subscribeMessageInfo.generateSubscribePage();
            setContent(subscribe, true);
            setEnableMarkDate(false);
            mSubjectSubscribeInfo.onNext(subscribeMessageInfo);
        } else {
            setEnableMarkDate(PreferenceUtilities.getEnableMessageBodyDateTimeDetection());
        }
        initViewer();
    }

    /**
     * Returns null without parsing when the content is empty or the server lacks shared-mailbox
     * support.
     */
    private SubscribeMessageInfo parseSubscribeInfo(String content) {
        return !TextUtils.isEmpty(content) && MailPlusServerInfoManager.isSupportShareMailbox()
            ? parseSubscribeMessage(content) : null;
    }

    private void listInlineImageUrl() {
        // The page returns a JSON array of objects. For example,
        // [{"src":"a.png","is_internal":true,"cid":"c1"},{"src":"b.png"}] gives
        // InternalInlineImage(c1, a.png) and ExternalInlineImage(b.png). Entries without a string
        // src are dropped, and so are internal entries without a string cid. A missing or
        // non-boolean is_internal counts as external.
        listInlineImageUrl((imageListJson) -> {
            List imageList = new Gson().fromJson(imageListJson, List.class);
            // A JSON null result produces no list and no listener call.
            if (imageList == null) return;
            List<IfInlineImage> onContentImages = new ArrayList<>();
            for (Object originImageInfo : imageList) {
                Map imageInfo = (Map) originImageInfo;
                if (!imageInfo.containsKey("src") || !(imageInfo.get("src") instanceof String)) continue;
                String src = (String) imageInfo.get("src");
                Object isInternal = imageInfo.get("is_internal");
                if (isInternal instanceof Boolean && (boolean) isInternal) {
                    String cid;
                    if (!imageInfo.containsKey("cid") || !(imageInfo.get("cid") instanceof String)) continue;
                    cid = (String) imageInfo.get("cid");
                    onContentImages.add(new InternalInlineImage(cid, src));
                } else {
                    onContentImages.add(new ExternalInlineImage(src));
                }
            }
            notifyOnListInlineImages(onContentImages);
        });
    }

    @Override
    protected void setupComposingContent(DisplayMessageInfo displayMessageInfo) {
        if (displayMessageInfo.isForComposeNew()) {
            setAsCreate();
        } else if (displayMessageInfo.isForReply()) {
            String repliedTitle = displayMessageInfo.getRepliedTitle();
            if (!TextUtils.isEmpty(repliedTitle)) {
                setAsReply(repliedTitle);
            }
        } else if (displayMessageInfo.isForForward()) {
            String repliedTitle = displayMessageInfo.getRepliedTitle();
            if (!TextUtils.isEmpty(repliedTitle)) {
                setAsForward(repliedTitle);
            }
        }
    }

    @Override
    protected void notifyOnApplyMessageFinished() {
        // The listener is null until setMessage runs; events raised before then are dropped.
        if (mEventListener != null) {
            mEventListener.onApplyMessageFinished();
        }
    }

    private void notifyOnListInlineImages(List<IfInlineImage> images) {
        if (mEventListener != null) {
            mEventListener.onListInlineImages(images);
        }
    }

    /**
     * Takes native focus first, then has the page move focus into its content area.
     */
    public void focusWebView() {
        mWebView.requestFocus();
        focusContent();
    }

    private void setBaseUrl(String url) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_BASE_URL, url);
    }

    /**
     * Empty or null content returns early and leaves the page's current content in place; the flag
     * travels as the string "true" or "false".
     */
    public void setContent(String content, boolean isForViewer) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String isForViewerStr = isForViewer ? "true" : "false";
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_CONTENT, content, isForViewerStr);
    }

    private void setBlockQuotes(List<String> blockquotes) {
        // An empty list skips the call; otherwise the quotes are sent as one JSON array string.
        if (blockquotes.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_BLOCKQUOTES, gson.toJson(blockquotes));
    }

    private void setArrivalDate(Date arrivalDate) {
        // Sent as epoch milliseconds written as decimal text.
        long timestamp = arrivalDate.getTime();
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_ARRIVAL_DATE, String.valueOf(timestamp));
    }

    private void setEnableMarkDate(Boolean enable) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_ENABLE_MARK_DATE, String.valueOf(enable));
    }

    private void initViewer() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INIT_VIEWER);
    }

    private void initEditor() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INIT_EDITOR);
    }

    private void initQuickCompose() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INIT_QUICK_COMPOSE);
    }

    /**
     * Sends the message header rendered as HTML for the printed page; mDisplayMessageInfo must be
     * set.
     */
    private void initPrinter() {
        String displayMessage = mDisplayMessageInfo.generateMessageHeaderInHtmlForm(mContext);
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INIT_PRINTER, displayMessage);
    }

    private void focusContent() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.FOCUS_CONTENT);
    }

    private void setAsCreate() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_AS_CREATE);
    }

    private void setAsReply(String repliedTitle) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_AS_REPLY, repliedTitle);
    }

    private void setAsForward(String repliedTitle) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_AS_FORWARD, repliedTitle);
    }

    /**
     * The result arrives later, through the callback, as the page script returns it; the same
     * holds for the other getters below.
     */
    public void getHtmlAndContentText(ValueCallback<String> returnValue) {
        mJavascriptHandler.evaluateJavaScription(returnValue, JavascriptHandler.API.GET_HTML_AND_CONTENT_TEXT);
    }

    @SuppressWarnings("WeakerAccess")
    public void getOriginalHtml(ValueCallback<String> returnValue) {
        mJavascriptHandler.evaluateJavaScription(returnValue, JavascriptHandler.API.GET_ORIGINAL_HTML);
    }

    public void getContentText(ValueCallback<String> returnValue) {
        mJavascriptHandler.evaluateJavaScription(returnValue, JavascriptHandler.API.GET_CONTENT_TEXT);
    }

    @Override
    public void getContent(final ValueCallback<String> returnValue, final Map<String, String> attachedImages) {
        Gson gson = new Gson();
        mJavascriptHandler.evaluateJavaScription(returnValue, JavascriptHandler.API.GET_CONTENT, gson.toJson(attachedImages));
    }

    /**
     * A plain substring test skips the Jsoup parse for most messages. The first element whose type
     * attribute equals the marker exactly is used, and the result is null when no element matches,
     * even if the substring appeared elsewhere.
     */
    private SubscribeMessageInfo parseSubscribeMessage(String html) {
        if (!html.contains(SUBSCRIBE_TYPE)) {
            return null;
        }

        Document doc = Jsoup.parse(html);
        Elements elementsByType = doc.getElementsByAttribute("type");

        for (Element ele : elementsByType) {
            String type = ele.attr("type");

            if (type.equals(SUBSCRIBE_TYPE)) {
                return new SubscribeMessageInfo(mContext, ele);
            }
        }

        return null;
    }

    public void replaceHtml(String html) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.REPLACE_HTML, html);
    }

    @Override
    public void prependText(String text) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.PREPEND_TEXT, text);
    }

    @SuppressWarnings("WeakerAccess")
    public void insertText(String text) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INSERT_TEXT, text);
    }

    /**
     * Returns the same id that is sent to the page, taken from the current time in milliseconds.
     * Numbers are sent as JSON text; a width of 120, for example, becomes "120".
     */
    public long insertSticker(Sticker sticker) {
        Gson gson = new Gson();
        long uniqueId = System.currentTimeMillis();
        String imgSrc = encodeForImageSrc(sticker.getPathDownload());
        int width = sticker.getDefaultWidth();
        int height = sticker.getDefaultHeight();
        String align = sticker.getAlignment();
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.INSERT_INLINE_IMAGE,
            gson.toJson(uniqueId),
            imgSrc,
            gson.toJson(width),
            gson.toJson(height),
            align
        );
        return uniqueId;
    }

    /**
     * Percent-encodes everything except '/', so path separators survive: "/img/a b.png" becomes
     * "/img/a%20b.png".
     */
    private String encodeForImageSrc(String path) {
        return Uri.encode(path, "/");
    }

    /**
     * Makes one page call per map entry; an empty map sends nothing.
     */
    public void changeAllDownloadedInlineImageToLocalUrl(Map<String, String> cidLocalMap) {
        for (String cid : cidLocalMap.keySet()) {
            setInlineImageForLocalUrl(cid, cidLocalMap.get(cid));
        }
    }

    public void loadRemoteImages() {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.LOAD_REMOTE_IMAGES);
    }

    private void listInlineImageUrl(ValueCallback<String> resultCallback) {
        mJavascriptHandler.evaluateJavaScription(resultCallback, JavascriptHandler.API.LIST_INLINE_IMAGE_URL);
    }

    /**
     * location is passed through unchanged; only localUrl is encoded.
     */
    public void setInlineImageForLocalUrl(String location, String localUrl) {
        localUrl = encodeForImageSrc(localUrl);
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_INLINE_IMAGE_TO_LOCAL_URL, location, localUrl);
    }

    @Override
    public void setLinkAttachments(List<LinkAttachment> linkAttachments) {
        if (linkAttachments.isEmpty()) {
            return;
        }
        List<Map<String, String>> origin = new ArrayList<>();
        for (LinkAttachment linkAttachment : linkAttachments) {
            long byteSize = linkAttachment.getSize();
            String sizeDescription = StringUtil.byteToUnitString(byteSize, ByteUnits.Companion.getByteToPb(), 1);
            Map<String, String> attachment = new HashMap<>();
            attachment.put("name", linkAttachment.getName());
            attachment.put("byte-size", Long.toString(byteSize));
            attachment.put("size-description", sizeDescription);
            attachment.put("url", linkAttachment.getLink());
            origin.add(attachment);
        }
        Gson gson = new Gson();
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_LINK_ATTACHMENTS, gson.toJson(origin));
    }

    @Override
    public void adjustLinkAttachmentBeforeSend(ValueCallback<String> callback) {
        mJavascriptHandler.evaluateJavaScription(callback, JavascriptHandler.API.ADJUST_LINK_ATTACHMENT_BEFORE_SEND);
    }

    @Override
    public void hasLinkAttachment(ValueCallback<Boolean> callback) {
        // Only the exact string "true" maps to true; any other result, such as "false" or "null",
        // gives false.
        mJavascriptHandler.evaluateJavaScription((returnValue) -> {
            boolean isTrue = returnValue.equals("true");
            callback.onReceiveValue(isTrue);
        }, JavascriptHandler.API.HAS_LINK_ATTACHMENT);
    }

    @Override
    protected void setSignature(String signature) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.SET_SIGNATURE, signature);
    }

    @Override
    public void initAIModeAndGetInput(HTMLContentCallback callback) {
        mJavascriptHandler.evaluateJavaScription(callback, JavascriptHandler.API.INIT_AI_MODE_AND_GET_INPUT);
    }

    @Override
    public void hasValidAIInput(ValueCallback<Boolean> callback) {
        // Same exact-match rule: only the string "true" counts as valid input.
        mJavascriptHandler.evaluateJavaScription((returnValue) -> {
            boolean hasValidUserInput = returnValue.equals("true");
            callback.onReceiveValue(hasValidUserInput);
        }, JavascriptHandler.API.HAS_VALID_AI_INPUT);
    }

    @Override
    public void getQuoteData(HTMLContentCallback callback) {
        mJavascriptHandler.evaluateJavaScription(callback, JavascriptHandler.API.GET_QUOTE_DATA);
    }

    @Override
    public void leaveAIMode(boolean keepContent) {
        // Boolean arguments reach the page as the text "true" or "false", in this method and in
        // the two below.
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.LEAVE_AI_MODE, String.valueOf(keepContent));
    }

    @Override
    public void restoreAIInitialContent(boolean enterAIMode) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.RESTORE_AI_INITIAL_CONTENT, String.valueOf(enterAIMode));
    }

    @Override
    public void replaceWithAIContent(String content, boolean hasQuoteData) {
        mJavascriptHandler.evaluateJavaScription(JavascriptHandler.API.REPLACE_WITH_AI_CONTENT, content, String.valueOf(hasQuoteData));
    }

    public Observable<Boolean> getObservableOnContentChange() {
        return mSubjectOnContentChange;
    }

    public Observable<CursorPositionVo> getObservableCursorPosition() {
        return mSubjectCursorPosition;
    }

    /**
     * Emits only when a viewer load finds a notification letter.
     */
    public Observable<SubscribeMessageInfo> getObservableSubscribeInfo() {
        return mSubjectSubscribeInfo;
    }

    public Observable<String> getObservableOnClickImage() {
        return mSubjectOnClickImage;
    }

    /**
     * Emits every key event the WebViewClient reports, both before dispatch and when it goes
     * unhandled.
     */
    public Observable<KeyEvent> getObservableOnKeyEvent() {
        return mSubjectOnKeyEvent;
    }

    /**
     * Filled by Gson from the page's cursor JSON, whose keys x, y and height match the field
     * names.
     */
    @SuppressWarnings({"unused", "Convert2Lambda"})
    public static class CursorPositionVo {
        float x;
        float y;
        float height;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getHeight() {
            return height;
        }
    }

    /**
     * Receives calls from the page script and turns them into subject events, calendar editing or
     * the ready callback; the date-tap path reads message details through MessageInfoCallback.
     */
    private static class SynoEditorHandler extends BaseJavaScriptCallback {
        /**
         * Strips any run of leading "Re: " or "Fwd: " prefixes, case-sensitively: "Re: Fwd: Lunch"
         * becomes "Lunch", while "RE: Lunch" is kept as is.
         */
        private static final String PATTERN_FOR_RE_FWD = "^((Re|Fwd): )+";
        private final Subject<Boolean> mSubjectOnContentChange = BehaviorSubject.create();
        private final Subject<CursorPositionVo> mSubjectCursorPosition = PublishSubject.create();
        private final Subject<String> mSubjectOnClickImage = PublishSubject.create();
        private final Context mContext;
        private final MessageInfoCallback mMessageInfoCallback;
        private DocumentReadyCallback mDocumentReadyCallback;
        /**
         * Parses the page's date strings: English weekday and month names, day, year, 24-hour time
         * and a numeric zone offset.
         */
        private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss Z", Locale.US);

        private SynoEditorHandler(Context context, MessageInfoCallback messageInfoCallback) {
            mContext = context;
            mMessageInfoCallback = messageInfoCallback;
        }

        public void setOnDocumentReadyCallback(DocumentReadyCallback callback) {
            mDocumentReadyCallback = callback;
        }

        /**
         * Forwards only when a callback is set; the controller sets one in its constructor.
         */
        @Override
        public void onDocumentReady(String url) {
            if (mDocumentReadyCallback != null) {
                mDocumentReadyCallback.onDocumentReady(url);
            }
        }

        /**
         * Does nothing unless the context is MainActivity, since the calendar editor is opened
         * through it. A missing or unparseable end date leaves dateEnd null. An unparseable start
         * date prints the stack trace and opens no editor. Events with no defined time are
         * full-day.
         */
        @JavascriptInterface
        public void onClickDate(String json) {
            if (!(mContext instanceof MainActivity)) {
                return;
            }

            DateVo dataVo = new Gson().fromJson(json, DateVo.class);
            boolean isFullDay = !dataVo.isTimeDefined();

            try {
                Date dateStart = sDateFormat.parse(dataVo.getDataStart());
                Date dateEnd = null;

                if (!TextUtils.isEmpty(dataVo.getDataEnd())) {
                    try {
                        dateEnd = sDateFormat.parse(dataVo.getDataEnd());
                    } catch (ParseException e) {
                        // do nothing, happens when it's not able to parse due to dateEnd not exist
                    }
                }

                // The event title is the subject without reply or forward prefixes, and the
                // plain-text body becomes the event description.
                String eventTitle = mMessageInfoCallback.getSubject()
                    .replaceFirst(PATTERN_FOR_RE_FWD, "");
                String emailInPlain = mMessageInfoCallback.getPlainText();

                SimpleDateEvent event = new SimpleDateEvent(eventTitle, isFullDay, dateStart, dateEnd);
                event.addDescription(emailInPlain);
                String rfcId = mMessageInfoCallback.getRfcId();

                MainActivity activity = (MainActivity) mContext;
                activity.openCalendarEventEditFragment(event, rfcId, FireBaseEvent.CalendarEventEditEntry.TIME_IN_CONTENT);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads origin_src from the page's JSON and emits it to image-click observers.
         */
        @JavascriptInterface
        public void onClickImage(String imageInfoStr) {
            String originSrc;

            Gson gson = new Gson();
            Map map = gson.fromJson(imageInfoStr, Map.class);
            originSrc = (String) map.get("origin_src");

            mSubjectOnClickImage.onNext(originSrc);
        }

        @JavascriptInterface
        public void onGetCursorCurrentPosition(String position) {
            Gson gson = new Gson();
            CursorPositionVo cursorPositionVo = gson.fromJson(position, CursorPositionVo.class);
            mSubjectCursorPosition.onNext(cursorPositionVo);
        }

        /**
         * The page sends the JSON text "true" or "false", which is parsed to a Boolean and
         * emitted.
         */
        @JavascriptInterface
        public void onContentChanged(String isEdited) {
            Gson gson = new Gson();
            Boolean isEditedBool = gson.fromJson(isEdited, Boolean.class);
            mSubjectOnContentChange.onNext(isEditedBool);
        }
    }

    @FunctionalInterface
    private interface DocumentReadyCallback {
        void onDocumentReady(String url);
    }

    /**
     * Gives the static handler the current message fields. The controller's anonymous
     * implementation reads mDisplayMessageInfo at call time, so it always reflects the latest
     * setMessage.
     */
    private interface MessageInfoCallback {
        String getSubject();

        String getPlainText();

        String getRfcId();
    }

    /**
     * Chooses the bundled page and zoom support for each controller; Viewer is the only scalable
     * mode and also the fallback URL.
     */
    private enum BrowserMode {
        Viewer,
        Editor,
        QuickCompose,
        Printer;

        public boolean isScalable() {
            switch (this) {
                case Viewer:
                    return true;
                case QuickCompose:
                case Editor:
                case Printer:
                default:
                    return false;
            }
        }

        public String getUrl() {
            switch (this) {
                case Editor:
                    return EDITOR_URL;
                case QuickCompose:
                    return QUICK_COMPOSE_URL;
                case Printer:
                    return PRINTER_URL;
                case Viewer:
                default:
                    return VIEWER_URL;
            }
        }
    }

    /**
     * Callbacks registered through setMessage: one fires when applying a message finishes, the
     * other receives the parsed inline image list.
     */
    public interface EventListener {
        void onApplyMessageFinished();

        void onListInlineImages(List<IfInlineImage> images);
    }
}
