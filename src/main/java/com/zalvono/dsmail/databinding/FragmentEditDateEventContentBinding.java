/*
 * Binds the fragment_edit_date_event_content layout: a LinearLayout root with add and cancel text
 * views and an included date-event section. bind looks up the three ids in order and wraps the
 * include in EditDateEventBinding. A missing view ends the lookup with a NullPointerException
 * naming its resource, and inflate follows the same unattached-then-add pattern before calling
 * bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentEditDateEventContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDateEventAdd;

  @NonNull
  public final TextView btnDateEventCancel;

  @NonNull
  public final EditDateEventBinding editDateEvent;

  private FragmentEditDateEventContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDateEventAdd, @NonNull TextView btnDateEventCancel,
      @NonNull EditDateEventBinding editDateEvent) {
    this.rootView = rootView;
    this.btnDateEventAdd = btnDateEventAdd;
    this.btnDateEventCancel = btnDateEventCancel;
    this.editDateEvent = editDateEvent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditDateEventContentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no attachment and no parent-supplied layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditDateEventContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_edit_date_event_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditDateEventContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_date_event_add;
      TextView btnDateEventAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnDateEventAdd == null) {
        break missingId;
      }

      id = R.id.btn_date_event_cancel;
      TextView btnDateEventCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDateEventCancel == null) {
        break missingId;
      }

      id = R.id.edit_date_event;
      // The include is first found as a plain View. It is wrapped only after the null check, so a
      // missing include is reported under R.id.edit_date_event.
      View editDateEvent = ViewBindings.findChildViewById(rootView, id);
      if (editDateEvent == null) {
        break missingId;
      }
      EditDateEventBinding binding_editDateEvent = EditDateEventBinding.bind(editDateEvent);

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentEditDateEventContentBinding((LinearLayout) rootView, btnDateEventAdd,
          btnDateEventCancel, binding_editDateEvent);
    }
    // Example: if btn_date_event_add is found but btn_date_event_cancel is not, id is still
    // R.id.btn_date_event_cancel and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
