/*
 * Binds the check image and photo view of the name_icon layout after inflating it into a given
 * parent. The parent becomes the root, and bind requires both children, failing on the first one
 * missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsmail.R;

public final class NameIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivCheck;

  /**
   * Typed as SimpleDraweeView, so the view found under iv_photo must be of that class or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView ivPhoto;

  private NameIconBinding(@NonNull View rootView, @NonNull ImageView ivCheck,
      @NonNull SimpleDraweeView ivPhoto) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivPhoto = ivPhoto;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NameIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails at once with message parent, before anything is inflated or bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.name_icon, parent);
    // Binds parent itself, so getRoot returns the container the caller passed in.
    return bind(parent);
  }

  @NonNull
  public static NameIconBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // iv_check is tried before iv_photo, so if both are missing the error names iv_check.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      SimpleDraweeView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      return new NameIconBinding(rootView, ivCheck, ivPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
