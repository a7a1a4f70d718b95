/*
 * Wraps the web view layer content layout, whose only view is a SynoWebView. bind exposes it both
 * as getRoot() and as webviewContent. inflate creates the view, attaches it if asked, and hands it
 * to bind for the null check and cast.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

public final class WebviewLayerContentBinding implements ViewBinding {
  @NonNull
  private final SynoWebView rootView;

  /**
   * The same instance as rootView; the layout has no other views.
   */
  @NonNull
  public final SynoWebView webviewContent;

  private WebviewLayerContentBinding(@NonNull SynoWebView rootView,
      @NonNull SynoWebView webviewContent) {
    this.rootView = rootView;
    this.webviewContent = webviewContent;
  }

  @Override
  @NonNull
  public SynoWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewLayerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewLayerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand so bind receives the SynoWebView rather than parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.webview_layer_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewLayerContentBinding bind(@NonNull View rootView) {
    // A null root is rejected because the casts below would accept null and store it in both
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the web view itself, so no id lookup runs; a root of another type throws
    // ClassCastException.
    SynoWebView webviewContent = (SynoWebView) rootView;

    return new WebviewLayerContentBinding((SynoWebView) rootView, webviewContent);
  }
}
