/*
 * Binds the recipient section's edit layout and email list view after inflating them directly into
 * a given parent. inflate attaches the views to parent and passes parent to bind, so the parent is
 * the root. bind looks up the edit layout first and the list view second, and throws an exception
 * naming the first one that is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.EmailListTextView;
import com.zalvono.dsmail.widget.recipient.RecipientEditLayout;

public final class RecipientLayoutContentBinding implements ViewBinding {
  /**
   * When built through inflate, this is the parent passed to it, not a separately inflated view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecipientEditLayout layoutEditRecipient;

  @NonNull
  public final EmailListTextView layoutRecipient;

  private RecipientLayoutContentBinding(@NonNull View rootView,
      @NonNull RecipientEditLayout layoutEditRecipient,
      @NonNull EmailListTextView layoutRecipient) {
    this.rootView = rootView;
    this.layoutEditRecipient = layoutEditRecipient;
    this.layoutRecipient = layoutRecipient;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipientLayoutContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent receives the inflated views and is reused as the root, so a null parent is
    // rejected with a message naming it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A non-null parent makes this overload attach the inflated children to parent. The returned
    // view is ignored because bind searches parent.
    inflater.inflate(R.layout.recipient_layout_content, parent);
    return bind(parent);
  }

  @NonNull
  public static RecipientLayoutContentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, after a break, it identifies the missing view. If
    // layout_edit_recipient is found but layout_recipient is not, the exception names
    // layout_recipient.
    missingId: {
      id = R.id.layout_edit_recipient;
      RecipientEditLayout layoutEditRecipient = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditRecipient == null) {
        break missingId;
      }

      id = R.id.layout_recipient;
      EmailListTextView layoutRecipient = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecipient == null) {
        break missingId;
      }

      return new RecipientLayoutContentBinding(rootView, layoutEditRecipient, layoutRecipient);
    }
    // The ID is rendered as its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
