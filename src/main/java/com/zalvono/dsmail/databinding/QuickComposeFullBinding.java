/*
 * Binds the quick_compose_full layout, a ClickableMotionLayout root with an action layout, a
 * composer bottom bar, two image views, a preview and a web view. inflate builds the root
 * detached, adds it to the parent when asked, and passes it to bind. bind finds six children in a
 * fixed order and wraps the bottom bar in its own LayoutComposerBottomBarBinding. It constructs
 * the holder only when every child is present, and the first missing id ends binding with a
 * NullPointerException naming it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.ClickableMotionLayout;
import com.zalvono.dsmail.widget.composer.QuickComposePreview;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

/**
 * A view binding class for the layout {@link R.layout#quick_compose_full}
 */
public final class QuickComposeFullBinding implements ViewBinding {
  @NonNull
  private final ClickableMotionLayout rootView;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final LayoutComposerBottomBarBinding composerBottomBar;

  @NonNull
  public final AppCompatImageView ivMoreOption;

  @NonNull
  public final AppCompatImageView ivSend;

  @NonNull
  public final QuickComposePreview previewLayout;

  @NonNull
  public final SynoWebView webviewContent;

  private QuickComposeFullBinding(@NonNull ClickableMotionLayout rootView,
      @NonNull ConstraintLayout actionLayout,
      @NonNull LayoutComposerBottomBarBinding composerBottomBar,
      @NonNull AppCompatImageView ivMoreOption, @NonNull AppCompatImageView ivSend,
      @NonNull QuickComposePreview previewLayout, @NonNull SynoWebView webviewContent) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.composerBottomBar = composerBottomBar;
    this.ivMoreOption = ivMoreOption;
    this.ivSend = ivSend;
    this.previewLayout = previewLayout;
    this.webviewContent = webviewContent;
  }

  @Override
  @NonNull
  public ClickableMotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickComposeFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickComposeFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only; attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.quick_compose_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickComposeFullBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, in the order action_layout, composer_bottom_bar,
    // iv_more_option, iv_send, preview_layout, webview_content. If iv_send and webview_content are
    // both missing, the message names iv_send.
    int id;
    missingId: {
      id = R.id.action_layout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.composer_bottom_bar;
      // The bottom bar is held as a plain View so that it can be passed to the nested binding's
      // bind, which applies its own typing and checks.
      View composerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (composerBottomBar == null) {
        break missingId;
      }
      // The nested bind runs before iv_more_option is looked up, so whatever it checks on the
      // bottom bar happens ahead of the remaining lookups in this method.
      LayoutComposerBottomBarBinding binding_composerBottomBar = LayoutComposerBottomBarBinding.bind(composerBottomBar);

      id = R.id.iv_more_option;
      AppCompatImageView ivMoreOption = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreOption == null) {
        break missingId;
      }

      id = R.id.iv_send;
      AppCompatImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      // The found views are cast to QuickComposePreview and, below, to SynoWebView on assignment;
      // a view with the right id but another type throws ClassCastException.
      QuickComposePreview previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.webview_content;
      SynoWebView webviewContent = ViewBindings.findChildViewById(rootView, id);
      if (webviewContent == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a ClickableMotionLayout
      // throws ClassCastException at this cast.
      return new QuickComposeFullBinding((ClickableMotionLayout) rootView, actionLayout,
          binding_composerBottomBar, ivMoreOption, ivSend, previewLayout, webviewContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
