/*
 * Binds the contact browsing layout, exposing its contact list, toolbar and an included bottom
 * button block through one holder. The inflate overloads create the LinearLayout root and pass it
 * to bind. bind finds the three required ids in order, wraps the included buttons in their own
 * binding, and throws a NullPointerException that names the first missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentContactBrowsingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included button layout, not the raw view. The buttons are reached
   * through its fields.
   */
  @NonNull
  public final BottomButtonLayoutBinding bottomButton;

  @NonNull
  public final RecyclerView rvContact;

  @NonNull
  public final Toolbar toolbar;

  private FragmentContactBrowsingBinding(@NonNull LinearLayout rootView,
      @NonNull BottomButtonLayoutBinding bottomButton, @NonNull RecyclerView rvContact,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomButton = bottomButton;
    this.rvContact = rvContact;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactBrowsingBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root without parent layout params. The caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactBrowsingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted only for layout params. With attachToParent true, it must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_contact_browsing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactBrowsingBinding bind(@NonNull View rootView) {
    // Each step records the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // The button include is found and wrapped first, so if it is missing, that is reported
      // before the list or toolbar are checked.
      id = R.id.bottom_button;
      View bottomButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomButton == null) {
        break missingId;
      }
      BottomButtonLayoutBinding binding_bottomButton = BottomButtonLayoutBinding.bind(bottomButton);

      id = R.id.rv_contact;
      RecyclerView rvContact = ViewBindings.findChildViewById(rootView, id);
      if (rvContact == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A root of another type makes this throw
      // ClassCastException.
      return new FragmentContactBrowsingBinding((LinearLayout) rootView, binding_bottomButton,
          rvContact, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
