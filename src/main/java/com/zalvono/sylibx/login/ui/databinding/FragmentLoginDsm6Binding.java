/*
 * Declares the view holder for fragment_login_dsm_6, with five non-null views assigned once in the
 * constructor, and the static inflate and bind factories that create it from the layout id.
 * Overloads without a component read DataBindingUtil's default component. They forward to the
 * deprecated overloads that take it as Object, and those call inflateInternal or bind. The
 * concrete subclass finds the views and passes them in.
 */
package com.zalvono.sylibx.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import com.zalvono.sylibx.login.ui.R;

/**
 * Base binding for fragment_login_dsm_6: the account and password form for older servers. The layout has no variables.
 */
public abstract class FragmentLoginDsm6Binding extends ViewDataBinding {
  @NonNull
  public final EditText account;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order must match the subclass's slot casts. account and password are both EditText,
   * so if the two were exchanged the code would still compile but bind each field to the wrong
   * view.
   */
  protected FragmentLoginDsm6Binding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText account, MaterialButton loginButton, EditText password, ProgressBar progressBar, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.loginButton = loginButton;
    this.password = password;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public static FragmentLoginDsm6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, which stays null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginDsm6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Whether the inflated view is added to root depends on attachToRoot; root may be null, and
    // then no layout params come from a parent.
    return ViewDataBinding.<FragmentLoginDsm6Binding>inflateInternal(inflater, R.layout.fragment_login_dsm_6, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginDsm6Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginDsm6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This is the same as calling the four-argument overload with a null root and attachToRoot
    // false.
    return ViewDataBinding.<FragmentLoginDsm6Binding>inflateInternal(inflater, R.layout.fragment_login_dsm_6, null, false, component);
  }

  @NonNull
  public static FragmentLoginDsm6Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginDsm6Binding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of fragment_login_dsm_6 and still carry its layout tag.
    return (FragmentLoginDsm6Binding)bind(component, view, R.layout.fragment_login_dsm_6);
  }
}
