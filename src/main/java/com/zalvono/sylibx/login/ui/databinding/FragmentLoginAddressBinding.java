/*
 * Declares the view holder for fragment_login_address: seven non-null view fields set once in the
 * constructor, plus static inflate and bind factories that pass the layout id to
 * ViewDataBinding.inflateInternal or bind. The three-argument and one-argument inflate and the
 * one-argument bind fill in the default component from DataBindingUtil. They then delegate to the
 * deprecated overloads that take the component as Object. The concrete subclass finds the views in
 * the inflated hierarchy and supplies them, along with the slot count.
 */
package com.zalvono.sylibx.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.zalvono.sylibx.login.ui.R;

/**
 * Base binding for fragment_login_address: the address form: address, account, password, the HTTPS and guest switches, the next button and the progress bar. The layout has no variables.
 */
public abstract class FragmentLoginAddressBinding extends ViewDataBinding {
  @NonNull
  public final EditText account;

  @NonNull
  public final EditText address;

  @NonNull
  public final SwitchMaterial guestSwitch;

  @NonNull
  public final SwitchMaterial httpsSwitch;

  @NonNull
  public final MaterialButton next;

  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Arguments are assigned in declaration order, and the subclass passes each view from its own
   * slot. Swapping two arguments of the same type, such as account and address, still compiles but
   * binds the wrong view to each field.
   */
  protected FragmentLoginAddressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText account, EditText address, SwitchMaterial guestSwitch, SwitchMaterial httpsSwitch, MaterialButton next, EditText password, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.address = address;
    this.guestSwitch = guestSwitch;
    this.httpsSwitch = httpsSwitch;
    this.next = next;
    this.password = password;
    this.progressBar = progressBar;
  }

  @NonNull
  public static FragmentLoginAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout params, and it also receives the inflated view only when
    // attachToRoot is true; root may be null, and then no parent is involved.
    return ViewDataBinding.<FragmentLoginAddressBinding>inflateInternal(inflater, R.layout.fragment_login_address, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root is neither attached nor given layout params from a
    // container.
    return ViewDataBinding.<FragmentLoginAddressBinding>inflateInternal(inflater, R.layout.fragment_login_address, null, false, component);
  }

  @NonNull
  public static FragmentLoginAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginAddressBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of fragment_login_address and still carry its layout tag.
    return (FragmentLoginAddressBinding)bind(component, view, R.layout.fragment_login_address);
  }
}
