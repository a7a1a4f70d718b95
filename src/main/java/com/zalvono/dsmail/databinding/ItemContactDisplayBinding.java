/*
 * Binds the item_contact_display layout: a ConstraintLayout root holding a front panel, name and
 * mail texts, a SwipeSingleActionLayout, a drawee name icon and a star indicator. inflate builds
 * the hierarchy and hands its root to bind, and bind can also wrap a root that was already
 * inflated or recycled. Lookups run in field order, and the first missing id stops the search and
 * is reported by name in a NullPointerException, so a partly filled binding is never returned.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeSingleActionLayout;

public final class ItemContactDisplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contactFront;

  @NonNull
  public final TextView contactFullName;

  @NonNull
  public final TextView contactMail;

  @NonNull
  public final SwipeSingleActionLayout contactSwipeBehind;

  @NonNull
  public final SimpleDraweeView nameIcon;

  @NonNull
  public final ImageView starIndicator;

  private ItemContactDisplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contactFront, @NonNull TextView contactFullName,
      @NonNull TextView contactMail, @NonNull SwipeSingleActionLayout contactSwipeBehind,
      @NonNull SimpleDraweeView nameIcon, @NonNull ImageView starIndicator) {
    this.rootView = rootView;
    this.contactFront = contactFront;
    this.contactFullName = contactFullName;
    this.contactMail = contactMail;
    this.contactSwipeBehind = contactSwipeBehind;
    this.nameIcon = nameIcon;
    this.starIndicator = starIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates without a parent; the result is detached and its root
    // layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attaching happens only through the addView below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_contact_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactDisplayBinding bind(@NonNull View rootView) {
    // id holds the first child that could not be found, for the error message.
    int id;
    // The labelled block works as a shared failure exit: each missing child breaks out with id
    // still holding its id. For example, if contact_mail is absent, id equals R.id.contact_mail
    // when the block exits, and the swipe, icon and star lookups never run.
    missingId: {
      id = R.id.contact_front;
      ConstraintLayout contactFront = ViewBindings.findChildViewById(rootView, id);
      if (contactFront == null) {
        break missingId;
      }

      id = R.id.contact_full_name;
      TextView contactFullName = ViewBindings.findChildViewById(rootView, id);
      if (contactFullName == null) {
        break missingId;
      }

      id = R.id.contact_mail;
      TextView contactMail = ViewBindings.findChildViewById(rootView, id);
      if (contactMail == null) {
        break missingId;
      }

      id = R.id.contact_swipe_behind;
      // findChildViewById is generic, so the declared type sets the cast; a view with this id but
      // another class throws ClassCastException instead of the missing-view error.
      SwipeSingleActionLayout contactSwipeBehind = ViewBindings.findChildViewById(rootView, id);
      if (contactSwipeBehind == null) {
        break missingId;
      }

      id = R.id.name_icon;
      SimpleDraweeView nameIcon = ViewBindings.findChildViewById(rootView, id);
      if (nameIcon == null) {
        break missingId;
      }

      id = R.id.star_indicator;
      ImageView starIndicator = ViewBindings.findChildViewById(rootView, id);
      if (starIndicator == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemContactDisplayBinding((ConstraintLayout) rootView, contactFront,
          contactFullName, contactMail, contactSwipeBehind, nameIcon, starIndicator);
    }
    // id here is always the first lookup that came back null, so the message names exactly one
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
