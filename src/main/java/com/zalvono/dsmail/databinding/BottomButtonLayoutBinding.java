/*
 * Binds layout bottom_button_layout, a ConstraintLayout holding cancel and done buttons and a
 * divider, to typed fields. inflate builds the tree detached, optionally adds it to a parent and
 * passes it to bind. bind resolves the three ids in order and throws with the first one that is
 * absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class BottomButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final View divider;

  private BottomButtonLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDone, @NonNull View divider) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below, not by the inflater. A true flag with a null
    // parent therefore throws on addView.
    View root = inflater.inflate(R.layout.bottom_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomButtonLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      // Lookups run cancel, then done, then divider. The first null leaves id set to that view's
      // id for the error message.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout's root is
      // another class.
      return new BottomButtonLayoutBinding((ConstraintLayout) rootView, btnCancel, btnDone, divider);
    }
    // Reached only by a break, so id always names a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
