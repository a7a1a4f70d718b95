/*
 * Sends named calls into the page script of a WebView. An API constant supplies a function name on
 * the AndroidEditorWrapper object, and buildCommand turns that name and the string arguments into
 * a "javascript:" call. The WebView then evaluates the call and can pass its result to a callback.
 * Every argument is written as a single-quoted string literal escaped for ECMAScript, so the
 * script receives all values as strings.
 */
package com.zalvono.dsmail.model.editor;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.commons.lang3.StringEscapeUtils;

public class JavascriptHandler {

  private WebView mWebView;

  public JavascriptHandler(WebView webView) {
    mWebView = webView;
  }

  /**
   * Passes a null callback, so the script's result is not delivered anywhere.
   */
  public void evaluateJavaScription(API api, String... parameters) {
    evaluateJavaScription(null, api, parameters);
  }

  public void evaluateJavaScription(ValueCallback<String> resultCallback, API api, String... parameters) {
    final String javascript = buildCommand(api, parameters);
    mWebView.evaluateJavascript(javascript, resultCallback);
  }

  public enum API {
    GET_HTML_AND_CONTENT_TEXT("getHtmlAndContentText"),
    GET_ORIGINAL_HTML("getOriginalHtml"),
    GET_CONTENT_TEXT("getContentText"),

    GET_CONTENT("getContent"),
    SET_CONTENT("setContent"),
    SET_BLOCKQUOTES("setBlockquotes"),
    SET_ARRIVAL_DATE("setArrivalDate"),
    SET_ENABLE_MARK_DATE("setEnableMarkDate"),

    INIT_VIEWER("initViewer"),
    INIT_EDITOR("initEditor"),
    INIT_QUICK_COMPOSE("initQuickCompose"),
    INIT_PRINTER("initPrinter"),

    FOCUS_CONTENT("focusContent"),

    SET_AS_CREATE("create"),
    SET_AS_REPLY("reply"),
    SET_AS_FORWARD("forward"),
    SET_BASE_URL("setBaseUrl"),
    REPLACE_HTML("replaceHtml"),
    PREPEND_TEXT("prependText"),
    INSERT_TEXT("insertText"),

    INSERT_INLINE_IMAGE("insertInlineImage"),
    LIST_INLINE_IMAGE_URL("listInlineImageUrl"),
    SET_INLINE_IMAGE_TO_LOCAL_URL("setInlineImageToLocalUrl"),
    LOAD_REMOTE_IMAGES("loadRemoteImages"),

    SET_LINK_ATTACHMENTS("setLinkAttachments"),
    ADJUST_LINK_ATTACHMENT_BEFORE_SEND("adjustLinkAttachmentBeforeSend"),
    HAS_LINK_ATTACHMENT("hasLinkAttachment"),

    SET_SIGNATURE("setSignature"),

    INIT_AI_MODE_AND_GET_INPUT("initAIModeAndGetInput"),
    HAS_VALID_AI_INPUT("hasValidAIInput"),
    GET_QUOTE_DATA("getQuoteData"),
    LEAVE_AI_MODE("leaveAIMode"),
    RESTORE_AI_INITIAL_CONTENT("restoreAIInitialContent"),
    REPLACE_WITH_AI_CONTENT("replaceWithAIContent");

    /**
     * The name is appended verbatim after "AndroidEditorWrapper.", so it must match a function
     * defined on that script object.
     */
    private String command;

    API(String command) {
      this.command = command;
    }

    public String getCommand() {
      return command;
    }
  }

    /**
     * For example, SET_CONTENT with the one argument a'b gives
     * javascript:AndroidEditorWrapper.setContent('a\'b'), and GET_CONTENT with no arguments gives
     * javascript:AndroidEditorWrapper.getContent().
     */
    private static String buildCommand(API api, String... parameters) {
    final StringBuilder builder = new StringBuilder("javascript:AndroidEditorWrapper.");
    builder.append(api.getCommand() + "(");
    // A null or empty varargs array produces an empty argument list. The first argument is written
    // without a leading comma, and each later one is prefixed by ",'".
    if (parameters != null && parameters.length > 0) {
      builder.append('\'');
      builder.append(StringEscapeUtils.escapeEcmaScript(parameters[0]));
      builder.append('\'');
      for (int i = 1; i < parameters.length; i++) {
        builder.append(",'");
        builder.append(StringEscapeUtils.escapeEcmaScript(parameters[i]));
        builder.append('\'');
      }
    }
    builder.append(")");
    return builder.toString();
  }
}
