/*
 * Holds typed references to the views of the fragment_custom_reply_edit layout, whose root is a
 * TouchInterceptConstraintLayout. inflate inflates without attaching, optionally adds the root to
 * the parent, and passes it to bind. bind looks up each required view by id in a fixed order and
 * wraps the included bottom button layout in its own binding. If any lookup fails, bind throws a
 * NullPointerException naming that id's resource, so every returned instance has all fields set.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.TouchInterceptConstraintLayout;
import com.zalvono.sylib.widget.SyAutoCompleteTextView;
import com.zalvono.sylib.widget.SyEditText;

public final class FragmentCustomReplyEditBinding implements ViewBinding {
  @NonNull
  private final TouchInterceptConstraintLayout rootView;

  @NonNull
  public final BottomButtonLayoutBinding bottomButtonLayout;

  @NonNull
  public final AppCompatImageView deleteButton;

  @NonNull
  public final TextView mailFromHint;

  @NonNull
  public final TextView mailFromLabel;

  @NonNull
  public final SyAutoCompleteTextView mailInput;

  @NonNull
  public final SyEditText messageInput;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView replyMessageLabel;

  @NonNull
  public final TextView replyTitleLabel;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SyEditText titleInput;

  @NonNull
  public final Toolbar toolbar;

  private FragmentCustomReplyEditBinding(@NonNull TouchInterceptConstraintLayout rootView,
      @NonNull BottomButtonLayoutBinding bottomButtonLayout,
      @NonNull AppCompatImageView deleteButton, @NonNull TextView mailFromHint,
      @NonNull TextView mailFromLabel, @NonNull SyAutoCompleteTextView mailInput,
      @NonNull SyEditText messageInput, @NonNull ProgressBar progressBar,
      @NonNull TextView replyMessageLabel, @NonNull TextView replyTitleLabel,
      @NonNull ScrollView scrollView, @NonNull SyEditText titleInput, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomButtonLayout = bottomButtonLayout;
    this.deleteButton = deleteButton;
    this.mailFromHint = mailFromHint;
    this.mailFromLabel = mailFromLabel;
    this.mailInput = mailInput;
    this.messageInput = messageInput;
    this.progressBar = progressBar;
    this.replyMessageLabel = replyMessageLabel;
    this.replyTitleLabel = replyTitleLabel;
    this.scrollView = scrollView;
    this.titleInput = titleInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public TouchInterceptConstraintLayout getRoot() {
    // Returns the root as its concrete layout type rather than a plain View.
    return rootView;
  }

  @NonNull
  public static FragmentCustomReplyEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given layout params by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomReplyEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the root afterwards hands bind the inflated root itself.
    // When attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_custom_reply_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomReplyEditBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the first view found
    // missing.
    int id;
    // Any failed lookup leaves this block; only a pass in which every view is found reaches the
    // return inside it.
    missingId: {
      id = R.id.bottom_button_layout;
      // findChildViewById searches the views beneath rootView, not rootView itself.
      View bottomButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonLayout == null) {
        break missingId;
      }
      // The include is wrapped in its own binding right after its null check, before the remaining
      // lookups.
      BottomButtonLayoutBinding binding_bottomButtonLayout = BottomButtonLayoutBinding.bind(bottomButtonLayout);

      id = R.id.delete_button;
      AppCompatImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.mail_from_hint;
      TextView mailFromHint = ViewBindings.findChildViewById(rootView, id);
      if (mailFromHint == null) {
        break missingId;
      }

      id = R.id.mail_from_label;
      TextView mailFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (mailFromLabel == null) {
        break missingId;
      }

      id = R.id.mail_input;
      SyAutoCompleteTextView mailInput = ViewBindings.findChildViewById(rootView, id);
      if (mailInput == null) {
        break missingId;
      }

      id = R.id.message_input;
      SyEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reply_message_label;
      TextView replyMessageLabel = ViewBindings.findChildViewById(rootView, id);
      if (replyMessageLabel == null) {
        break missingId;
      }

      id = R.id.reply_title_label;
      TextView replyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (replyTitleLabel == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title_input;
      SyEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a TouchInterceptConstraintLayout, or this cast throws ClassCastException.
      return new FragmentCustomReplyEditBinding((TouchInterceptConstraintLayout) rootView,
          binding_bottomButtonLayout, deleteButton, mailFromHint, mailFromLabel, mailInput,
          messageInput, progressBar, replyMessageLabel, replyTitleLabel, scrollView, titleInput,
          toolbar);
    }
    // A missing toolbar would produce a name like "com.zalvono.dsmail:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if bottom_button_layout and delete_button are found but mail_from_hint is not, id
    // still equals R.id.mail_from_hint, and the message ends with that resource's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
