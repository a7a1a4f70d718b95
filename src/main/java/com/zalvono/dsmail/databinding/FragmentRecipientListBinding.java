/*
 * Gives typed access to the fragment_recipient_list layout's LinearLayout root, Toolbar and
 * rv_recipient RecyclerView. The one-argument inflate delegates to the three-argument form with a
 * null parent and no attaching. Both inflate paths end in bind, the only caller of the private
 * constructor, so view references are resolved nowhere else.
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

public final class FragmentRecipientListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView rvRecipient;

  private FragmentRecipientListBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull RecyclerView rvRecipient) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.rvRecipient = rvRecipient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipientListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipientListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so this method controls attachment itself; with a null parent the root
    // gets no layout params from a parent.
    View root = inflater.inflate(R.layout.fragment_recipient_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipientListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rv_recipient;
      RecyclerView rvRecipient = ViewBindings.findChildViewById(rootView, id);
      if (rvRecipient == null) {
        break missingId;
      }

      // The holder is built only when both lookups succeeded.
      return new FragmentRecipientListBinding((LinearLayout) rootView, toolbar, rvRecipient);
    }
    // Turns the failing id into its full resource name for the message, so a layout missing
    // rv_recipient reports that entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
