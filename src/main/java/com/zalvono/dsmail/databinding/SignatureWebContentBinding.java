/*
 * Wraps the signature_web_content layout: a LinearLayout root holding two WebViews, several
 * TextViews and two included dividers, each exposed as a public final field. The inflate overloads
 * inflate the layout and hand the root to bind, which looks up the nine children in field order.
 * Each of the two divider views is wrapped in its own ItemDividerOverLightBinding by passing the
 * found view to that class's bind. Any missing child stops the process with a NullPointerException
 * naming the first id not found, so a caller gets either a fully filled binding or none.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SignatureWebContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemDividerOverLightBinding dividerBelowSignature;

  @NonNull
  public final ItemDividerOverLightBinding dividerBelowSignatureForReply;

  @NonNull
  public final TextView newMailSignatureTitle;

  @NonNull
  public final TextView replyMailSignatureTitle;

  @NonNull
  public final TextView senderAddress;

  @NonNull
  public final TextView senderAddressTitle;

  @NonNull
  public final TextView warningDescription;

  @NonNull
  public final WebView webSignature;

  @NonNull
  public final WebView webSignatureForReply;

  private SignatureWebContentBinding(@NonNull LinearLayout rootView,
      @NonNull ItemDividerOverLightBinding dividerBelowSignature,
      @NonNull ItemDividerOverLightBinding dividerBelowSignatureForReply,
      @NonNull TextView newMailSignatureTitle, @NonNull TextView replyMailSignatureTitle,
      @NonNull TextView senderAddress, @NonNull TextView senderAddressTitle,
      @NonNull TextView warningDescription, @NonNull WebView webSignature,
      @NonNull WebView webSignatureForReply) {
    this.rootView = rootView;
    this.dividerBelowSignature = dividerBelowSignature;
    this.dividerBelowSignatureForReply = dividerBelowSignatureForReply;
    this.newMailSignatureTitle = newMailSignatureTitle;
    this.replyMailSignatureTitle = replyMailSignatureTitle;
    this.senderAddress = senderAddress;
    this.senderAddressTitle = senderAddressTitle;
    this.warningDescription = warningDescription;
    this.webSignature = webSignature;
    this.webSignatureForReply = webSignatureForReply;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureWebContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so a parent only contributes layout params. With
    // attachToParent true the view is added explicitly, and a null parent in that case fails on
    // addView.
    View root = inflater.inflate(R.layout.signature_web_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureWebContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.divider_below_signature;
      View dividerBelowSignature = ViewBindings.findChildViewById(rootView, id);
      if (dividerBelowSignature == null) {
        break missingId;
      }
      // Wraps the found include in its own binding so the field exposes the divider's typed
      // children; this runs before any of the later lookups.
      ItemDividerOverLightBinding binding_dividerBelowSignature = ItemDividerOverLightBinding.bind(dividerBelowSignature);

      id = R.id.divider_below_signature_for_reply;
      View dividerBelowSignatureForReply = ViewBindings.findChildViewById(rootView, id);
      if (dividerBelowSignatureForReply == null) {
        break missingId;
      }
      ItemDividerOverLightBinding binding_dividerBelowSignatureForReply = ItemDividerOverLightBinding.bind(dividerBelowSignatureForReply);

      id = R.id.new_mail_signature_title;
      TextView newMailSignatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (newMailSignatureTitle == null) {
        break missingId;
      }

      id = R.id.reply_mail_signature_title;
      TextView replyMailSignatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (replyMailSignatureTitle == null) {
        break missingId;
      }

      id = R.id.sender_address;
      TextView senderAddress = ViewBindings.findChildViewById(rootView, id);
      if (senderAddress == null) {
        break missingId;
      }

      id = R.id.sender_address_title;
      TextView senderAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (senderAddressTitle == null) {
        break missingId;
      }

      id = R.id.warning_description;
      TextView warningDescription = ViewBindings.findChildViewById(rootView, id);
      if (warningDescription == null) {
        break missingId;
      }

      id = R.id.web_signature;
      WebView webSignature = ViewBindings.findChildViewById(rootView, id);
      if (webSignature == null) {
        break missingId;
      }

      id = R.id.web_signature_for_reply;
      WebView webSignatureForReply = ViewBindings.findChildViewById(rootView, id);
      if (webSignatureForReply == null) {
        break missingId;
      }

      // Reaching this point means all nine lookups succeeded. The root must be a LinearLayout or
      // the cast throws ClassCastException.
      return new SignatureWebContentBinding((LinearLayout) rootView, binding_dividerBelowSignature,
          binding_dividerBelowSignatureForReply, newMailSignatureTitle, replyMailSignatureTitle,
          senderAddress, senderAddressTitle, warningDescription, webSignature, webSignatureForReply);
    }
    // Each lookup reassigns id before it searches, so id still holds the failed lookup here.
    // getResourceName turns it into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
