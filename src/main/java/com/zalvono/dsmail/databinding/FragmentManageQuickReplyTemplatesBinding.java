/*
 * Holds typed references to the views of the screen for managing quick-reply templates. Both
 * inflate overloads produce the root view and pass it to bind. bind looks up five required
 * children by id in a fixed order and builds the instance only when every lookup succeeds;
 * otherwise it throws, naming the first id it could not find. getRoot returns the root
 * LinearLayout, and all fields are final, so the references never change after construction.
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

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null when a
 * caller receives one.
 */
public final class FragmentManageQuickReplyTemplatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SyEditText etAddQuickReplyTemplate;

  @NonNull
  public final LinearLayout layoutAddQuickReplyTemplate;

  @NonNull
  public final RecyclerView rvQuickReplyTemplates;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Toolbar toolbarEditMode;

  private FragmentManageQuickReplyTemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull SyEditText etAddQuickReplyTemplate,
      @NonNull LinearLayout layoutAddQuickReplyTemplate,
      @NonNull RecyclerView rvQuickReplyTemplates, @NonNull Toolbar toolbar,
      @NonNull Toolbar toolbarEditMode) {
    this.rootView = rootView;
    this.etAddQuickReplyTemplate = etAddQuickReplyTemplate;
    this.layoutAddQuickReplyTemplate = layoutAddQuickReplyTemplate;
    this.rvQuickReplyTemplates = rvQuickReplyTemplates;
    this.toolbar = toolbar;
    this.toolbarEditMode = toolbarEditMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageQuickReplyTemplatesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only to supply layout parameters, with attachToRoot forced to
   * false, and the root is then added by hand when attachToParent is true. A true flag with a null
   * parent fails at parent.addView with a NullPointerException.
   */
  @NonNull
  public static FragmentManageQuickReplyTemplatesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_manage_quick_reply_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageQuickReplyTemplatesBinding bind(@NonNull View rootView) {
    // Before each lookup, id is set to the id being searched, so after a break it names the
    // missing view. For example, if both rv_quick_reply_templates and toolbar are absent, the
    // recycler view's id is reported because it is checked first.
    int id;
    missingId: {
      id = R.id.et_add_quick_reply_template;
      SyEditText etAddQuickReplyTemplate = rootView.findViewById(id);
      if (etAddQuickReplyTemplate == null) {
        break missingId;
      }

      id = R.id.layout_add_quick_reply_template;
      LinearLayout layoutAddQuickReplyTemplate = rootView.findViewById(id);
      if (layoutAddQuickReplyTemplate == null) {
        break missingId;
      }

      id = R.id.rv_quick_reply_templates;
      RecyclerView rvQuickReplyTemplates = rootView.findViewById(id);
      if (rvQuickReplyTemplates == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_edit_mode;
      Toolbar toolbarEditMode = rootView.findViewById(id);
      if (toolbarEditMode == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; any other root type gives a ClassCastException
      // here rather than the missing-view error.
      return new FragmentManageQuickReplyTemplatesBinding((LinearLayout) rootView,
          etAddQuickReplyTemplate, layoutAddQuickReplyTemplate, rvQuickReplyTemplates, toolbar,
          toolbarEditMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
