/*
 * Gives typed access to recipient_layout, whose root is a RecipientLayout. bind checks three child
 * IDs in a fixed order and stops at the first one that is missing. et_recipient is not stored as a
 * plain view: it is wrapped in its own RecipientEditBinding, so its children are reached through
 * that nested binding. The edit layout and the email list view are kept as direct typed fields.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.EmailListTextView;
import com.zalvono.dsmail.widget.recipient.RecipientEditLayout;
import com.zalvono.dsmail.widget.recipient.RecipientLayout;

public final class RecipientLayoutBinding implements ViewBinding {
  @NonNull
  private final RecipientLayout rootView;

  /**
   * A nested binding for the view with ID et_recipient, built by RecipientEditBinding.bind rather
   * than held as a plain view.
   */
  @NonNull
  public final RecipientEditBinding etRecipient;

  @NonNull
  public final RecipientEditLayout layoutEditRecipient;

  @NonNull
  public final EmailListTextView layoutRecipient;

  private RecipientLayoutBinding(@NonNull RecipientLayout rootView,
      @NonNull RecipientEditBinding etRecipient,
      @NonNull RecipientEditLayout layoutEditRecipient,
      @NonNull EmailListTextView layoutRecipient) {
    this.rootView = rootView;
    this.etRecipient = etRecipient;
    this.layoutEditRecipient = layoutEditRecipient;
    this.layoutRecipient = layoutRecipient;
  }

  @Override
  @NonNull
  public RecipientLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipientLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipientLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself. addView runs only when attachToParent is true, and
    // bind gets the root either way.
    View root = inflater.inflate(R.layout.recipient_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipientLayoutBinding bind(@NonNull View rootView) {
    // Only the most recently assigned ID reaches the exception, which is why id is set before
    // every lookup.
    int id;
    missingId: {
      id = R.id.et_recipient;
      View etRecipient = rootView.findViewById(id);
      if (etRecipient == null) {
        break missingId;
      }
      // Hands the found view to RecipientEditBinding.bind, which resolves that view's own
      // children. This step runs before layout_edit_recipient and layout_recipient are looked up.
      RecipientEditBinding binding_etRecipient = RecipientEditBinding.bind(etRecipient);

      id = R.id.layout_edit_recipient;
      RecipientEditLayout layoutEditRecipient = rootView.findViewById(id);
      if (layoutEditRecipient == null) {
        break missingId;
      }

      id = R.id.layout_recipient;
      EmailListTextView layoutRecipient = rootView.findViewById(id);
      if (layoutRecipient == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RecipientLayout.
      return new RecipientLayoutBinding((RecipientLayout) rootView, binding_etRecipient,
          layoutEditRecipient, layoutRecipient);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
