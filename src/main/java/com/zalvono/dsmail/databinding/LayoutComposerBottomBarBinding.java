/*
 * Binds layout_composer_bottom_bar, a ConstraintLayout with four AppCompatImageView buttons. bind
 * resolves them in the order ai, attachment, quick template, sticker, and the binding exists only
 * if all four are found. The first absent one ends the search and is reported by resource name.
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

public final class LayoutComposerBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aiBtn;

  @NonNull
  public final AppCompatImageView attachmentBtn;

  @NonNull
  public final AppCompatImageView quickTemplateBtn;

  @NonNull
  public final AppCompatImageView stickerBtn;

  private LayoutComposerBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aiBtn, @NonNull AppCompatImageView attachmentBtn,
      @NonNull AppCompatImageView quickTemplateBtn, @NonNull AppCompatImageView stickerBtn) {
    this.rootView = rootView;
    this.aiBtn = aiBtn;
    this.attachmentBtn = attachmentBtn;
    this.quickTemplateBtn = quickTemplateBtn;
    this.stickerBtn = stickerBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutComposerBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutComposerBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent contributes only layout params; the view is attached
    // below on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_composer_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutComposerBottomBarBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ai_btn;
      // The lookup searches below the root, not the root itself, and a match of a type other than
      // AppCompatImageView throws ClassCastException at this assignment.
      AppCompatImageView aiBtn = ViewBindings.findChildViewById(rootView, id);
      if (aiBtn == null) {
        break missingId;
      }

      id = R.id.attachment_btn;
      AppCompatImageView attachmentBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachmentBtn == null) {
        break missingId;
      }

      id = R.id.quick_template_btn;
      AppCompatImageView quickTemplateBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickTemplateBtn == null) {
        break missingId;
      }

      id = R.id.sticker_btn;
      AppCompatImageView stickerBtn = ViewBindings.findChildViewById(rootView, id);
      if (stickerBtn == null) {
        break missingId;
      }

      // The root is cast only after all four lookups pass, so a ViewGroup root that is not a
      // ConstraintLayout fails here.
      return new LayoutComposerBottomBarBinding((ConstraintLayout) rootView, aiBtn, attachmentBtn,
          quickTemplateBtn, stickerBtn);
    }
    // With ai_btn and attachment_btn present but quick_template_btn absent, id holds
    // quick_template_btn's ID, the message names it, and sticker_btn is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
