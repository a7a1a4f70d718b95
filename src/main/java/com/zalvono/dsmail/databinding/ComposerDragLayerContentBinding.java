/*
 * Binds the composer drag-layer content layout: a ScrollView root, exposed both as rootView and
 * messageScroller, wrapping a MessageWebView. bind casts the root first and then resolves the
 * single web view by id, throwing with the resource name when it is missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.MessageWebView;

public final class ComposerDragLayerContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView messageScroller;

  @NonNull
  public final MessageWebView messageWebView;

  private ComposerDragLayerContentBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView messageScroller, @NonNull MessageWebView messageWebView) {
    this.rootView = rootView;
    this.messageScroller = messageScroller;
    this.messageWebView = messageWebView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposerDragLayerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposerDragLayerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the root matching layout params while keeping the
    // returned view the ScrollView that bind casts.
    View root = inflater.inflate(R.layout.composer_drag_layer_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposerDragLayerContentBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root of the wrong type throws ClassCastException even
    // if the web view is present.
    ScrollView messageScroller = (ScrollView) rootView;

    // With only one required child there is no labeled block; the failure path is inline.
    int id = R.id.message_web_view;
    MessageWebView messageWebView = ViewBindings.findChildViewById(rootView, id);
    if (messageWebView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ComposerDragLayerContentBinding((ScrollView) rootView, messageScroller, messageWebView);
  }
}
