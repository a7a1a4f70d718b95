/*
 * Gives item_sticker_text a typed binding whose root is one ImageView, returned by getRoot() and
 * also held as ivIcon. The inflate overloads inflate the layout and pass the root to bind.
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

public final class ItemStickerTextBinding implements ViewBinding {

  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivIcon;

  private ItemStickerTextBinding(@NonNull ImageView rootView, @NonNull ImageView ivIcon) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStickerTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStickerTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps parent only as the source of layout params; addView
    // below attaches the view on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_sticker_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStickerTextBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the icon is the root itself, so the cast is the only step
    // that can fail.
    ImageView ivIcon = (ImageView) rootView;

    return new ItemStickerTextBinding((ImageView) rootView, ivIcon);
  }
}
