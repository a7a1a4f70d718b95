/*
 * Holds typed references to the views of a contact profile layout: a photo, a name, a star marker,
 * icons for expand, mail and more, a mail section with its title, and a divider. Two included
 * layouts are exposed as nested bindings: the primary mail address row and a full thread list page
 * used for search results. The inflate overloads create the view tree and delegate to bind. bind
 * checks eleven ids in a fixed order, wraps both includes as it reaches them, and throws a
 * NullPointerException that names the first id not found.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsmail.R;

public final class FragmentContactProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so a view of any type with this id satisfies binding.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivExpand;

  @NonNull
  public final AppCompatImageView ivMailIcon;

  @NonNull
  public final AppCompatImageView ivMore;

  /**
   * Typed as SimpleDraweeView from the Fresco library. A view of another class under this id makes
   * the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView ivPhoto;

  @NonNull
  public final ImageView ivStarred;

  @NonNull
  public final TextView mailSectionTitle;

  @NonNull
  public final LinearLayout mailsLayout;

  /**
   * Nested binding for the included mail address row. The row's own views are reached through it.
   */
  @NonNull
  public final ContactProfileMailAddressBinding primaryMail;

  /**
   * A whole thread list page layout is included here and exposed through its own binding, nested
   * inside this profile's binding.
   */
  @NonNull
  public final FragmentThreadListPageBinding searchResultPage;

  @NonNull
  public final TextView tvName;

  private FragmentContactProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull AppCompatImageView ivExpand,
      @NonNull AppCompatImageView ivMailIcon, @NonNull AppCompatImageView ivMore,
      @NonNull SimpleDraweeView ivPhoto, @NonNull ImageView ivStarred,
      @NonNull TextView mailSectionTitle, @NonNull LinearLayout mailsLayout,
      @NonNull ContactProfileMailAddressBinding primaryMail,
      @NonNull FragmentThreadListPageBinding searchResultPage, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivExpand = ivExpand;
    this.ivMailIcon = ivMailIcon;
    this.ivMore = ivMore;
    this.ivPhoto = ivPhoto;
    this.ivStarred = ivStarred;
    this.mailSectionTitle = mailSectionTitle;
    this.mailsLayout = mailsLayout;
    this.primaryMail = primaryMail;
    this.searchResultPage = searchResultPage;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root that has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be built. The manual attach below requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_contact_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactProfileBinding bind(@NonNull View rootView) {
    // Each step records the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // The lookups follow the order of the fields, so when views are missing, the earliest one in
      // that order is named. The divider is checked first.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_expand;
      AppCompatImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.iv_mail_icon;
      AppCompatImageView ivMailIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMailIcon == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      SimpleDraweeView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_starred;
      ImageView ivStarred = ViewBindings.findChildViewById(rootView, id);
      if (ivStarred == null) {
        break missingId;
      }

      id = R.id.mail_section_title;
      TextView mailSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mailSectionTitle == null) {
        break missingId;
      }

      id = R.id.mails_layout;
      LinearLayout mailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailsLayout == null) {
        break missingId;
      }

      id = R.id.primary_mail;
      // The include is fetched as a plain View and must exist before its binding can wrap it.
      View primaryMail = ViewBindings.findChildViewById(rootView, id);
      if (primaryMail == null) {
        break missingId;
      }
      // Wrapped as soon as it is found, so this nested binding is created even if the search
      // result page or the name lookup then fails.
      ContactProfileMailAddressBinding binding_primaryMail = ContactProfileMailAddressBinding.bind(primaryMail);

      id = R.id.search_result_page;
      View searchResultPage = ViewBindings.findChildViewById(rootView, id);
      if (searchResultPage == null) {
        break missingId;
      }
      // The nested thread list page is bound from its own root view, separately from this holder's
      // lookups.
      FragmentThreadListPageBinding binding_searchResultPage = FragmentThreadListPageBinding.bind(searchResultPage);

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // This runs only once all eleven lookups have passed. The root must be a ConstraintLayout,
      // or the cast throws ClassCastException.
      return new FragmentContactProfileBinding((ConstraintLayout) rootView, divider, ivExpand,
          ivMailIcon, ivMore, ivPhoto, ivStarred, mailSectionTitle, mailsLayout,
          binding_primaryMail, binding_searchResultPage, tvName);
    }
    // Gives the name of the last id tried. For example, com.zalvono.dsmail:id/tv_name is reported
    // when only the name text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
