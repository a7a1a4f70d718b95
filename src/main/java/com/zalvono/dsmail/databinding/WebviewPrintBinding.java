/*
 * Wraps the print web view layout, a single WebView. bind exposes it as both getRoot() and
 * webviewLayout. inflate creates it, optionally adds it to parent, and passes it to bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class WebviewPrintBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  /**
   * The same WebView as rootView, assigned from the one root in bind.
   */
  @NonNull
  public final WebView webviewLayout;

  private WebviewPrintBinding(@NonNull WebView rootView, @NonNull WebView webviewLayout) {
    this.rootView = rootView;
    this.webviewLayout = webviewLayout;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually so bind gets the WebView itself; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.webview_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewPrintBinding bind(@NonNull View rootView) {
    // Casting null would pass, so a null root is rejected here before it could reach both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child search is needed since the root is the WebView; any other root type throws
    // ClassCastException.
    WebView webviewLayout = (WebView) rootView;

    return new WebviewPrintBinding((WebView) rootView, webviewLayout);
  }
}
