/*
 * Routes clicks on three views of a ManageSignatureFragment layout to the fragment: one goes to
 * entryOnClickMobileSignature and two go to entryOnClickSender. Nothing is stored in the fragment.
 * The views are kept here so that unbind can detach their listeners, and unbind throws if it is
 * repeated.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.china.R;

public final class ManageSignatureFragment_ViewBinding implements Unbinder {
  private ManageSignatureFragment target;

  private View mobileSignatureView;
  private View senderTitleView;
  private View senderAddressView;

  @UiThread
  public ManageSignatureFragment_ViewBinding(final ManageSignatureFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mobile_signature, "method 'entryOnClickMobileSignature'");
    mobileSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickMobileSignature();
      }
    });
    // This title view and the address view below both call entryOnClickSender, so tapping either
    // the label or the value runs the same handler; the title id comes from com.zalvono.dsmail.R,
    // the others from the imported R.
    view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.sender_address_title, "method 'entryOnClickSender'");
    senderTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickSender();
      }
    });
    view = Utils.findRequiredView(source, R.id.sender_address, "method 'entryOnClickSender'");
    senderAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickSender();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the listeners means the binding counts as used even if a later step
    // throws.
    target = null;

    mobileSignatureView.setOnClickListener(null);
    mobileSignatureView = null;
    senderTitleView.setOnClickListener(null);
    senderTitleView = null;
    senderAddressView.setOnClickListener(null);
    senderAddressView = null;
  }
}
