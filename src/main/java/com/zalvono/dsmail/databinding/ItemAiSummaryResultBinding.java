/*
 * Wraps the item_ai_summary_result layout so callers get typed references to its views without
 * repeated findViewById calls. inflate builds the view tree and hands it to bind, which looks up
 * fourteen child views by id and stores them, along with the ConstraintLayout root, in final
 * fields. The constructor is private, so bind is the only place an instance is made. Either every
 * field is filled or bind throws, so a caller never receives a partly filled binding. Read fields
 * only after inflate or bind has returned.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.AIDeIdentifiedButton;

public final class ItemAiSummaryResultBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the given view to ConstraintLayout, so a layout whose
   * top element has another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aiContentCaution;

  @NonNull
  public final AppCompatImageView chevronButton;

  @NonNull
  public final AppCompatImageView circleState;

  @NonNull
  public final AIDeIdentifiedButton deIdentifiedButton;

  /**
   * A ConstraintLayout Group: visibility set on it is applied to each view it references, so those
   * views can be shown or hidden together.
   */
  @NonNull
  public final Group detailGroup;

  @NonNull
  public final WebView detailSummaryWebView;

  @NonNull
  public final AppCompatImageView moreButton;

  @NonNull
  public final TextView regenerateButton;

  @NonNull
  public final ConstraintLayout summaryTitleLayout;

  @NonNull
  public final AppCompatImageView titleIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvGeneratedTime;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPreview;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private ItemAiSummaryResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aiContentCaution, @NonNull AppCompatImageView chevronButton,
      @NonNull AppCompatImageView circleState, @NonNull AIDeIdentifiedButton deIdentifiedButton,
      @NonNull Group detailGroup, @NonNull WebView detailSummaryWebView,
      @NonNull AppCompatImageView moreButton, @NonNull TextView regenerateButton,
      @NonNull ConstraintLayout summaryTitleLayout, @NonNull AppCompatImageView titleIcon,
      @NonNull TextView titleText, @NonNull TextView tvGeneratedTime, @NonNull TextView tvHint,
      @NonNull TextView tvPreview) {
    this.rootView = rootView;
    this.aiContentCaution = aiContentCaution;
    this.chevronButton = chevronButton;
    this.circleState = circleState;
    this.deIdentifiedButton = deIdentifiedButton;
    this.detailGroup = detailGroup;
    this.detailSummaryWebView = detailSummaryWebView;
    this.moreButton = moreButton;
    this.regenerateButton = regenerateButton;
    this.summaryTitleLayout = summaryTitleLayout;
    this.titleIcon = titleIcon;
    this.titleText = titleText;
    this.tvGeneratedTime = tvGeneratedTime;
    this.tvHint = tvHint;
    this.tvPreview = tvPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes from XML are not turned into LayoutParams
   * until a caller adds the view to a container.
   */
  @NonNull
  public static ItemAiSummaryResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiSummaryResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given here only so the inflater can build LayoutParams of the parent's type.
    // Attaching is always false, and addView below attaches instead, so bind always receives the
    // inflated root rather than the parent. If attachToParent is true and parent is null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.item_ai_summary_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required id is absent the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere. Each lookup searches below rootView, and the first
   * absent id stops the remaining lookups.
   */
  @NonNull
  public static ItemAiSummaryResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, so when several ids are absent the error names the earliest
    // one. For example, with both tv_hint and tv_preview gone, the message reports tv_hint.
    missingId: {
      id = R.id.ai_content_caution;
      // findChildViewById is generic, so a view that has this id but a class other than TextView
      // fails at this assignment with ClassCastException rather than at the null check.
      TextView aiContentCaution = ViewBindings.findChildViewById(rootView, id);
      if (aiContentCaution == null) {
        break missingId;
      }

      id = R.id.chevronButton;
      AppCompatImageView chevronButton = ViewBindings.findChildViewById(rootView, id);
      if (chevronButton == null) {
        break missingId;
      }

      id = R.id.circle_state;
      AppCompatImageView circleState = ViewBindings.findChildViewById(rootView, id);
      if (circleState == null) {
        break missingId;
      }

      id = R.id.deIdentified_button;
      AIDeIdentifiedButton deIdentifiedButton = ViewBindings.findChildViewById(rootView, id);
      if (deIdentifiedButton == null) {
        break missingId;
      }

      id = R.id.detail_group;
      Group detailGroup = ViewBindings.findChildViewById(rootView, id);
      if (detailGroup == null) {
        break missingId;
      }

      id = R.id.detail_summary_web_view;
      WebView detailSummaryWebView = ViewBindings.findChildViewById(rootView, id);
      if (detailSummaryWebView == null) {
        break missingId;
      }

      id = R.id.more_button;
      AppCompatImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.regenerate_button;
      TextView regenerateButton = ViewBindings.findChildViewById(rootView, id);
      if (regenerateButton == null) {
        break missingId;
      }

      id = R.id.summary_title_layout;
      ConstraintLayout summaryTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitleLayout == null) {
        break missingId;
      }

      id = R.id.title_icon;
      AppCompatImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_generated_time;
      TextView tvGeneratedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneratedTime == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so an absent child id is reported before
      // a wrong root type is.
      return new ItemAiSummaryResultBinding((ConstraintLayout) rootView, aiContentCaution,
          chevronButton, circleState, deIdentifiedButton, detailGroup, detailSummaryWebView,
          moreButton, regenerateButton, summaryTitleLayout, titleIcon, titleText, tvGeneratedTime,
          tvHint, tvPreview);
    }
    // Reached only through a break, so id holds the missing view's id. getResourceName turns the
    // int into its package:type/name form, e.g. "com.zalvono.dsmail:id/tv_hint".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
