/*
 * Builds a typed holder for the fragment_manage_auto_reply layout: a ConstraintLayout root and 28
 * required descendant views, including check boxes, text views, two SyEditText inputs, a
 * RecyclerView, a ProgressBar, a SwitchCompat, two Guidelines and a Toolbar. Both inflate
 * overloads inflate the layout and pass the root to bind. bind fetches each view by id in the
 * order the fields are declared, stops at the first absent one and throws with that id's resource
 * name. Only a fully resolved set reaches the private constructor, so every public field of a
 * returned binding is non-null and fixed for its lifetime.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.TouchInterceptConstraintLayout;
import com.zalvono.sylib.widget.SyEditText;

public final class FragmentManageAutoReplyBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so getRoot can return that narrower type; additionalSettingLayout
   * has the same class but is a different view, found by id below the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addSourceButton;

  @NonNull
  public final ConstraintLayout additionalSettingLayout;

  @NonNull
  public final CheckBox beginCheckBox;

  @NonNull
  public final TextView beginDateText;

  @NonNull
  public final TextView beginDateTitle;

  @NonNull
  public final LinearLayout beginTimeLayout;

  @NonNull
  public final TextView contentAreaTitle;

  /**
   * The declared type is the custom TouchInterceptConstraintLayout, so the view at content_layout
   * must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final TouchInterceptConstraintLayout contentLayout;

  @NonNull
  public final TextView customSourceAreaTitle;

  @NonNull
  public final RecyclerView customSourceList;

  @NonNull
  public final CheckBox endCheckBox;

  @NonNull
  public final TextView endDateText;

  @NonNull
  public final TextView endDateTitle;

  @NonNull
  public final LinearLayout endTimeLayout;

  /**
   * Both guidelines are required, so removing either from the layout makes bind throw even though
   * nothing visible is missing.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final SyEditText messageInput;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView replyMessage;

  @NonNull
  public final TextView replyTitle;

  /**
   * Declared as a TextView, so only TextView members are reachable through this field without a
   * cast.
   */
  @NonNull
  public final TextView saveButton;

  @NonNull
  public final SwitchCompat switchButton;

  @NonNull
  public final TextView switchDescription;

  @NonNull
  public final TextView switchTitle;

  @NonNull
  public final TextView timeAreaTitle;

  @NonNull
  public final TextView timeSummaryText;

  @NonNull
  public final SyEditText titleInput;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional and many share the TextView type, so swapping two in the call from
   * bind still compiles but binds fields to the wrong views; keep both lists in field order.
   */
  private FragmentManageAutoReplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addSourceButton,
      @NonNull ConstraintLayout additionalSettingLayout, @NonNull CheckBox beginCheckBox,
      @NonNull TextView beginDateText, @NonNull TextView beginDateTitle,
      @NonNull LinearLayout beginTimeLayout, @NonNull TextView contentAreaTitle,
      @NonNull TouchInterceptConstraintLayout contentLayout,
      @NonNull TextView customSourceAreaTitle, @NonNull RecyclerView customSourceList,
      @NonNull CheckBox endCheckBox, @NonNull TextView endDateText, @NonNull TextView endDateTitle,
      @NonNull LinearLayout endTimeLayout, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull SyEditText messageInput,
      @NonNull ProgressBar progressBar, @NonNull TextView replyMessage, @NonNull TextView replyTitle,
      @NonNull TextView saveButton, @NonNull SwitchCompat switchButton,
      @NonNull TextView switchDescription, @NonNull TextView switchTitle,
      @NonNull TextView timeAreaTitle, @NonNull TextView timeSummaryText,
      @NonNull SyEditText titleInput, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addSourceButton = addSourceButton;
    this.additionalSettingLayout = additionalSettingLayout;
    this.beginCheckBox = beginCheckBox;
    this.beginDateText = beginDateText;
    this.beginDateTitle = beginDateTitle;
    this.beginTimeLayout = beginTimeLayout;
    this.contentAreaTitle = contentAreaTitle;
    this.contentLayout = contentLayout;
    this.customSourceAreaTitle = customSourceAreaTitle;
    this.customSourceList = customSourceList;
    this.endCheckBox = endCheckBox;
    this.endDateText = endDateText;
    this.endDateTitle = endDateTitle;
    this.endTimeLayout = endTimeLayout;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.messageInput = messageInput;
    this.progressBar = progressBar;
    this.replyMessage = replyMessage;
    this.replyTitle = replyTitle;
    this.saveButton = saveButton;
    this.switchButton = switchButton;
    this.switchDescription = switchDescription;
    this.switchTitle = switchTitle;
    this.timeAreaTitle = timeAreaTitle;
    this.timeSummaryText = timeSummaryText;
    this.titleInput = titleInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageAutoReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached and without layout params from a container; the caller must
    // add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageAutoReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; the flag drives the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manage_auto_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageAutoReplyBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // First of the lookups; if add_source_button is absent, bind throws without searching for
      // any of the other views.
      id = R.id.add_source_button;
      MaterialButton addSourceButton = ViewBindings.findChildViewById(rootView, id);
      if (addSourceButton == null) {
        break missingId;
      }

      id = R.id.additional_setting_layout;
      ConstraintLayout additionalSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionalSettingLayout == null) {
        break missingId;
      }

      id = R.id.begin_check_box;
      CheckBox beginCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (beginCheckBox == null) {
        break missingId;
      }

      id = R.id.begin_date_text;
      TextView beginDateText = ViewBindings.findChildViewById(rootView, id);
      if (beginDateText == null) {
        break missingId;
      }

      id = R.id.begin_date_title;
      TextView beginDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (beginDateTitle == null) {
        break missingId;
      }

      id = R.id.begin_time_layout;
      LinearLayout beginTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (beginTimeLayout == null) {
        break missingId;
      }

      id = R.id.content_area_title;
      TextView contentAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentAreaTitle == null) {
        break missingId;
      }

      id = R.id.content_layout;
      // findChildViewById's result is cast to the declared type on assignment, so a view of
      // another class at content_layout throws ClassCastException instead of the missing-view
      // exception.
      TouchInterceptConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.custom_source_area_title;
      TextView customSourceAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (customSourceAreaTitle == null) {
        break missingId;
      }

      id = R.id.custom_source_list;
      RecyclerView customSourceList = ViewBindings.findChildViewById(rootView, id);
      if (customSourceList == null) {
        break missingId;
      }

      id = R.id.end_check_box;
      CheckBox endCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (endCheckBox == null) {
        break missingId;
      }

      id = R.id.end_date_text;
      TextView endDateText = ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.end_date_title;
      TextView endDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (endDateTitle == null) {
        break missingId;
      }

      id = R.id.end_time_layout;
      LinearLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLayout == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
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

      id = R.id.reply_message;
      TextView replyMessage = ViewBindings.findChildViewById(rootView, id);
      if (replyMessage == null) {
        break missingId;
      }

      id = R.id.reply_title;
      TextView replyTitle = ViewBindings.findChildViewById(rootView, id);
      if (replyTitle == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.switch_button;
      SwitchCompat switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.switch_description;
      TextView switchDescription = ViewBindings.findChildViewById(rootView, id);
      if (switchDescription == null) {
        break missingId;
      }

      id = R.id.switch_title;
      TextView switchTitle = ViewBindings.findChildViewById(rootView, id);
      if (switchTitle == null) {
        break missingId;
      }

      id = R.id.time_area_title;
      TextView timeAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (timeAreaTitle == null) {
        break missingId;
      }

      id = R.id.time_summary_text;
      TextView timeSummaryText = ViewBindings.findChildViewById(rootView, id);
      if (timeSummaryText == null) {
        break missingId;
      }

      id = R.id.title_input;
      SyEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      // The id toolbar is not unique to this layout, but the search covers only this rootView's
      // subtree, so it matches only the toolbar inside this inflated tree.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, after
      // all 28 lookups have already succeeded.
      return new FragmentManageAutoReplyBinding((ConstraintLayout) rootView, addSourceButton,
          additionalSettingLayout, beginCheckBox, beginDateText, beginDateTitle, beginTimeLayout,
          contentAreaTitle, contentLayout, customSourceAreaTitle, customSourceList, endCheckBox,
          endDateText, endDateTitle, endTimeLayout, guidelineEnd, guidelineStart, messageInput,
          progressBar, replyMessage, replyTitle, saveButton, switchButton, switchDescription,
          switchTitle, timeAreaTitle, timeSummaryText, titleInput, toolbar);
    }
    // Example: if every view through end_time_layout is found but guideline_end is absent, the
    // block is left with id equal to R.id.guideline_end, the message names guideline_end, and
    // guideline_start and all later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
