/*
 * Wraps the item_image_pager layout, whose root is itself a PhotoDraweeView with no children to
 * look up. bind checks only for a null root and casts it, so ivtPhoto and getRoot are the same
 * view. inflate creates the view and passes it to bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

import me.relex.photodraweeview.PhotoDraweeView;

public final class ItemImagePagerBinding implements ViewBinding {
  @NonNull
  private final PhotoDraweeView rootView;

  @NonNull
  public final PhotoDraweeView ivtPhoto;

  private ItemImagePagerBinding(@NonNull PhotoDraweeView rootView,
      @NonNull PhotoDraweeView ivtPhoto) {
    this.rootView = rootView;
    this.ivtPhoto = ivtPhoto;
  }

  @Override
  @NonNull
  public PhotoDraweeView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagePagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: the root is returned without a parent or parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and the view is attached only by the addView below.
    View root = inflater.inflate(R.layout.item_image_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagePagerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // This explicit check names rootView in the exception, because no child lookup could report
      // a missing id.
      throw new NullPointerException("rootView");
    }

    // The photo field is the root itself; the cast fails with ClassCastException if the layout's
    // root is not a PhotoDraweeView.
    PhotoDraweeView ivtPhoto = (PhotoDraweeView) rootView;

    return new ItemImagePagerBinding((PhotoDraweeView) rootView, ivtPhoto);
  }
}
