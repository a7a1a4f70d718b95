/*
 * Binds the multiple_message_item_view layout, a FrameLayout root holding one required TextView.
 * inflate creates the root detached, adds it to parent only when asked, and hands it to bind. bind
 * throws a NullPointerException naming multiple_message_show_all if that view is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class MultipleMessageItemViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView multipleMessageShowAll;

  private MultipleMessageItemViewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView multipleMessageShowAll) {
    this.rootView = rootView;
    this.multipleMessageShowAll = multipleMessageShowAll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultipleMessageItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached, with no layout params supplied by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultipleMessageItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.multiple_message_item_view, parent, false);
    // A true flag with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipleMessageItemViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // With a single lookup the labeled block works as in larger bindings: the break skips
    // construction, and id already holds the one ID that can be missing.
    missingId: {
      id = R.id.multiple_message_show_all;
      TextView multipleMessageShowAll = ViewBindings.findChildViewById(rootView, id);
      if (multipleMessageShowAll == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException.
      return new MultipleMessageItemViewBinding((FrameLayout) rootView, multipleMessageShowAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
