/*
 * Binds the composer header content, which is inflated straight into a caller-supplied parent
 * rather than into a new root. Its inflate always attaches, then runs bind on the parent itself,
 * so getRoot returns that parent and the children are looked up under it. bind resolves thirteen
 * children in a fixed order (two spacers, the subject field, the Cc/Bcc toggle, two row layouts,
 * three recipient layouts, the spinner and three labels) and constructs the binding only when all
 * are present.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.recipient.RecipientLayout;

public final class ComposerHeaderViewContentBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent the caller supplied, not a view
   * created from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Space anchorSubjectBase;

  @NonNull
  public final Space anchorToBase;

  @NonNull
  public final EditText etSubject;

  @NonNull
  public final AppCompatImageView ivToggleCcBcc;

  @NonNull
  public final LinearLayout layoutCcBcc;

  @NonNull
  public final LinearLayout layoutFrom;

  @NonNull
  public final RecipientLayout retBcc;

  @NonNull
  public final RecipientLayout retCc;

  @NonNull
  public final RecipientLayout retTo;

  @NonNull
  public final Spinner spFrom;

  @NonNull
  public final TextView tvBcc;

  @NonNull
  public final TextView tvCc;

  @NonNull
  public final TextView tvTo;

  private ComposerHeaderViewContentBinding(@NonNull View rootView,
      @NonNull Space anchorSubjectBase, @NonNull Space anchorToBase, @NonNull EditText etSubject,
      @NonNull AppCompatImageView ivToggleCcBcc, @NonNull LinearLayout layoutCcBcc,
      @NonNull LinearLayout layoutFrom, @NonNull RecipientLayout retBcc,
      @NonNull RecipientLayout retCc, @NonNull RecipientLayout retTo, @NonNull Spinner spFrom,
      @NonNull TextView tvBcc, @NonNull TextView tvCc, @NonNull TextView tvTo) {
    this.rootView = rootView;
    this.anchorSubjectBase = anchorSubjectBase;
    this.anchorToBase = anchorToBase;
    this.etSubject = etSubject;
    this.ivToggleCcBcc = ivToggleCcBcc;
    this.layoutCcBcc = layoutCcBcc;
    this.layoutFrom = layoutFrom;
    this.retBcc = retBcc;
    this.retCc = retCc;
    this.retTo = retTo;
    this.spFrom = spFrom;
    this.tvBcc = tvBcc;
    this.tvCc = tvCc;
    this.tvTo = tvTo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Only an overload taking a parent exists, since inflation attaches directly into it; parent is
   * therefore required and explicitly null-checked.
   */
  @NonNull
  public static ComposerHeaderViewContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent; its return value is ignored
    // because bind runs on parent itself. Calling this twice on one parent adds the content twice,
    // and the id lookups in bind cannot tell the copies apart.
    inflater.inflate(R.layout.composer_header_view_content, parent);
    return bind(parent);
  }

  /**
   * Expects the view the content was inflated into; a view lacking any of the thirteen ids makes
   * this throw NullPointerException naming the first one missing in lookup order.
   */
  @NonNull
  public static ComposerHeaderViewContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // A null lookup breaks out of this block, bypassing the return, with id holding the id that
    // failed; for example, if both ret_cc and ret_to are absent, id holds ret_cc, which is checked
    // first.
    missingId: {
      id = R.id.anchor_subject_base;
      Space anchorSubjectBase = ViewBindings.findChildViewById(rootView, id);
      if (anchorSubjectBase == null) {
        break missingId;
      }

      id = R.id.anchor_to_base;
      Space anchorToBase = ViewBindings.findChildViewById(rootView, id);
      if (anchorToBase == null) {
        break missingId;
      }

      id = R.id.et_subject;
      EditText etSubject = ViewBindings.findChildViewById(rootView, id);
      if (etSubject == null) {
        break missingId;
      }

      id = R.id.iv_toggle_cc_bcc;
      AppCompatImageView ivToggleCcBcc = ViewBindings.findChildViewById(rootView, id);
      if (ivToggleCcBcc == null) {
        break missingId;
      }

      id = R.id.layout_cc_bcc;
      LinearLayout layoutCcBcc = ViewBindings.findChildViewById(rootView, id);
      if (layoutCcBcc == null) {
        break missingId;
      }

      id = R.id.layout_from;
      LinearLayout layoutFrom = ViewBindings.findChildViewById(rootView, id);
      if (layoutFrom == null) {
        break missingId;
      }

      id = R.id.ret_bcc;
      RecipientLayout retBcc = ViewBindings.findChildViewById(rootView, id);
      if (retBcc == null) {
        break missingId;
      }

      id = R.id.ret_cc;
      RecipientLayout retCc = ViewBindings.findChildViewById(rootView, id);
      if (retCc == null) {
        break missingId;
      }

      id = R.id.ret_to;
      RecipientLayout retTo = ViewBindings.findChildViewById(rootView, id);
      if (retTo == null) {
        break missingId;
      }

      id = R.id.sp_from;
      Spinner spFrom = ViewBindings.findChildViewById(rootView, id);
      if (spFrom == null) {
        break missingId;
      }

      id = R.id.tv_bcc;
      TextView tvBcc = ViewBindings.findChildViewById(rootView, id);
      if (tvBcc == null) {
        break missingId;
      }

      id = R.id.tv_cc;
      TextView tvCc = ViewBindings.findChildViewById(rootView, id);
      if (tvCc == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      // No cast is applied to the root, so any view type is accepted as long as all the children
      // are found.
      return new ComposerHeaderViewContentBinding(rootView, anchorSubjectBase, anchorToBase,
          etSubject, ivToggleCcBcc, layoutCcBcc, layoutFrom, retBcc, retCc, retTo, spFrom, tvBcc,
          tvCc, tvTo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
