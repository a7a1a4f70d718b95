/*
 * Binds the nodata layout, a RelativeLayout holding an image and a text, to typed fields. inflate
 * builds the layout using the parent only for layout parameters, adds it when asked, then passes
 * the new root to bind, which requires both children to exist. The empty field and the root are
 * the same RelativeLayout object. NodataWithSwipeRefreshLayoutBinding also calls bind to wrap a
 * nested copy of this layout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#nodata}
 */
public final class NodataBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout empty;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final TextView emptyText;

  private NodataBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout empty,
      @NonNull AppCompatImageView emptyImage, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.empty = empty;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NodataBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout parameters from the XML are not turned into
    // container parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NodataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the addView below is the only attach;
    // attachToParent true needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.nodata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is itself the empty view; this cast throws ClassCastException if bind is given a
      // view that is not a RelativeLayout.
      RelativeLayout empty = (RelativeLayout) rootView;

      // The lookup order is empty_image, then empty_text, so if both are missing the error names
      // only empty_image.
      id = R.id.empty_image;
      AppCompatImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new NodataBinding((RelativeLayout) rootView, empty, emptyImage, emptyText);
    }
    // The break leaves id on the failed lookup, and getResourceName turns it into the
    // "package:id/name" form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
