/*
 * Binds the name_icon_with_progress layout to a holder for its name icon, mask and progress bar,
 * with the layout's views added directly into a parent the caller supplies. inflate attaches the
 * views to that parent and bind then uses the parent as the root, so all three children must be
 * found below it. A missing child stops binding with a NullPointerException that names its
 * resource id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.nameicon.NameIconView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A view binding class for the layout {@link R.layout#name_icon_with_progress}
 */
public final class NameIconWithProgressBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NameIconView cvName;

  @NonNull
  public final View mask;

  @NonNull
  public final MaterialProgressBar progress;

  private NameIconWithProgressBinding(@NonNull View rootView, @NonNull NameIconView cvName,
      @NonNull View mask, @NonNull MaterialProgressBar progress) {
    this.rootView = rootView;
    this.cvName = cvName;
    this.mask = mask;
    this.progress = progress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NameIconWithProgressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A non-null root makes the inflater attach cv_name, mask and progress under the parent, so
    // bind can find them there.
    inflater.inflate(R.layout.name_icon_with_progress, parent);
    return bind(parent);
  }

  @NonNull
  public static NameIconWithProgressBinding bind(@NonNull View view) {
    // id is overwritten before each lookup, and breaking out of the labeled block leaves it on the
    // id that failed; for example, a missing mask produces an error naming mask even though
    // cv_name was found.
    int id;
    missingId: {
      id = R.id.cv_name;
      NameIconView cvName = ViewBindings.findChildViewById(view, id);
      if (cvName == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(view, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.progress;
      MaterialProgressBar progress = ViewBindings.findChildViewById(view, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null; the caller's parent becomes the
      // binding's root.
      return new NameIconWithProgressBinding((View)view, cvName, mask, progress);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
