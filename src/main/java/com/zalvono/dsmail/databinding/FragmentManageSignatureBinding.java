/*
 * Wraps an inflated signature-settings layout so callers reach its toolbar, a signature type radio
 * group, three radio buttons, a section title, a mobile section, a web section and a progress
 * overlay through typed fields instead of repeated id lookups. Instances come only from bind,
 * which both inflate overloads reach after inflating the layout. bind checks every required view
 * in a fixed order and stops at the first missing one. Three of the fields hold nested bindings
 * for included layouts rather than plain views, so their inner views are reached one level deeper.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentManageSignatureBinding implements ViewBinding {
  /**
   * Root handed to bind, kept private and exposed through getRoot already typed as
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view found under mobile_layout, so the inner views of that
   * section are reached through this object rather than by id.
   */
  @NonNull
  public final SignatureMobileContentBinding mobileLayout;

  @NonNull
  public final ProgressOverlayBinding progressOverlay;

  @NonNull
  public final RadioGroup signatureType;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RadioButton typeMobile;

  @NonNull
  public final RadioButton typeNone;

  @NonNull
  public final TextView typeSectionTitle;

  @NonNull
  public final RadioButton typeWeb;

  @NonNull
  public final SignatureWebContentBinding webLayout;

  /**
   * Private so that every instance has passed the lookups in bind, which only calls this once all
   * nine views were found.
   */
  private FragmentManageSignatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull SignatureMobileContentBinding mobileLayout,
      @NonNull ProgressOverlayBinding progressOverlay, @NonNull RadioGroup signatureType,
      @NonNull Toolbar toolbar, @NonNull RadioButton typeMobile, @NonNull RadioButton typeNone,
      @NonNull TextView typeSectionTitle, @NonNull RadioButton typeWeb,
      @NonNull SignatureWebContentBinding webLayout) {
    this.rootView = rootView;
    this.mobileLayout = mobileLayout;
    this.progressOverlay = progressOverlay;
    this.signatureType = signatureType;
    this.toolbar = toolbar;
    this.typeMobile = typeMobile;
    this.typeNone = typeNone;
    this.typeSectionTitle = typeSectionTitle;
    this.typeWeb = typeWeb;
    this.webLayout = webLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to build the root's layout params from, so
    // layout_ attributes on the root element are dropped until a caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be generated for the root; attaching is
    // always refused here and done below by addView, so bind receives the layout root itself. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_manage_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageSignatureBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block is a single failure exit: any break skips the constructor call and lands
    // on the error path with id still holding the id that was being looked up.
    missingId: {
      id = R.id.mobile_layout;
      View mobileLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileLayout == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it never receives a missing view.
      SignatureMobileContentBinding binding_mobileLayout = SignatureMobileContentBinding.bind(mobileLayout);

      id = R.id.progress_overlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }
      ProgressOverlayBinding binding_progressOverlay = ProgressOverlayBinding.bind(progressOverlay);

      id = R.id.signature_type;
      RadioGroup signatureType = ViewBindings.findChildViewById(rootView, id);
      if (signatureType == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.type_mobile;
      RadioButton typeMobile = ViewBindings.findChildViewById(rootView, id);
      if (typeMobile == null) {
        break missingId;
      }

      id = R.id.type_none;
      RadioButton typeNone = ViewBindings.findChildViewById(rootView, id);
      if (typeNone == null) {
        break missingId;
      }

      id = R.id.type_section_title;
      TextView typeSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeSectionTitle == null) {
        break missingId;
      }

      id = R.id.type_web;
      RadioButton typeWeb = ViewBindings.findChildViewById(rootView, id);
      if (typeWeb == null) {
        break missingId;
      }

      id = R.id.web_layout;
      View webLayout = ViewBindings.findChildViewById(rootView, id);
      if (webLayout == null) {
        break missingId;
      }
      SignatureWebContentBinding binding_webLayout = SignatureWebContentBinding.bind(webLayout);

      // Reached only when all nine lookups succeeded; the cast expects the layout's root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentManageSignatureBinding((ConstraintLayout) rootView, binding_mobileLayout,
          binding_progressOverlay, signatureType, toolbar, typeMobile, typeNone, typeSectionTitle,
          typeWeb, binding_webLayout);
    }
    // Only the first missing view in the lookup order is reported; for example, if both toolbar
    // and type_web are absent, id still holds toolbar when the break fires, so the message names
    // toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
