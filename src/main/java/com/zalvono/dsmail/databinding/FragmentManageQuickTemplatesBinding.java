/*
 * Binds the fragment_manage_quick_templates layout to a LinearLayout root and five required views:
 * a SyEditText, a LinearLayout, a RecyclerView and two Toolbars. Both inflate overloads inflate
 * the tree and give its root to bind. bind looks up each id in declaration order and throws on the
 * first one it cannot find, so a returned binding always holds all five views. The private
 * constructor stores them once in final fields.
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
import com.zalvono.sylib.widget.SyEditText;

public final class FragmentManageQuickTemplatesBinding implements ViewBinding {
  /**
   * The root and layoutAddQuickTemplate are both LinearLayouts but distinct views; the second is
   * found by id beneath the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SyEditText etAddQuickTemplate;

  @NonNull
  public final LinearLayout layoutAddQuickTemplate;

  @NonNull
  public final RecyclerView rvQuickTemplates;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A second Toolbar with its own id; both toolbars must exist in the inflated tree at the same
   * time or bind fails.
   */
  @NonNull
  public final Toolbar toolbarEditMode;

  /**
   * Called only by bind, after every lookup returned a view; it performs no checks of its own.
   */
  private FragmentManageQuickTemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull SyEditText etAddQuickTemplate, @NonNull LinearLayout layoutAddQuickTemplate,
      @NonNull RecyclerView rvQuickTemplates, @NonNull Toolbar toolbar,
      @NonNull Toolbar toolbarEditMode) {
    this.rootView = rootView;
    this.etAddQuickTemplate = etAddQuickTemplate;
    this.layoutAddQuickTemplate = layoutAddQuickTemplate;
    this.rvQuickTemplates = rvQuickTemplates;
    this.toolbar = toolbar;
    this.toolbarEditMode = toolbarEditMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageQuickTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no container: the root is detached and has no parent-derived
    // layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageQuickTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params here and for addView below only when attachToParent is
    // true, and it must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_manage_quick_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageQuickTemplatesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.et_add_quick_template;
      SyEditText etAddQuickTemplate = ViewBindings.findChildViewById(rootView, id);
      if (etAddQuickTemplate == null) {
        break missingId;
      }

      id = R.id.layout_add_quick_template;
      LinearLayout layoutAddQuickTemplate = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddQuickTemplate == null) {
        break missingId;
      }

      id = R.id.rv_quick_templates;
      RecyclerView rvQuickTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvQuickTemplates == null) {
        break missingId;
      }

      // Both toolbar ids are resolved within this rootView's subtree, so ids of the same name in
      // other layouts do not interfere.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_edit_mode;
      Toolbar toolbarEditMode = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEditMode == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated layout's root is not a LinearLayout; the
      // arguments must follow the constructor's parameter order because both toolbars share a
      // type.
      return new FragmentManageQuickTemplatesBinding((LinearLayout) rootView, etAddQuickTemplate,
          layoutAddQuickTemplate, rvQuickTemplates, toolbar, toolbarEditMode);
    }
    // Example: if the first three views are found but toolbar is absent, id holds R.id.toolbar
    // when the block exits, so the message names toolbar and toolbar_edit_mode is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
