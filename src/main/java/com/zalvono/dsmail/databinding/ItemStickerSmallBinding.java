/*
 * Wraps the item_sticker_small layout, whose root is a single ImageView, in a typed binding. Both
 * inflate overloads end in bind, which casts the root and exposes it twice, as getRoot() and as
 * ivIcon.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ItemStickerSmallBinding implements ViewBinding {

  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivIcon;

  private ItemStickerSmallBinding(@NonNull ImageView rootView, @NonNull ImageView ivIcon) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStickerSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStickerSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater uses parent only to build layout params;
    // attaching is a separate step, and passing true for attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.item_sticker_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStickerSmallBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ivIcon and rootView are the same object; a root that is not an ImageView throws
    // ClassCastException here.
    ImageView ivIcon = (ImageView) rootView;

    return new ItemStickerSmallBinding((ImageView) rootView, ivIcon);
  }
}
