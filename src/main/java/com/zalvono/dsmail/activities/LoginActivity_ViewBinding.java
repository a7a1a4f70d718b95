/*
 * Connects a login activity to its layout: the constructor finds each required view by id under a
 * root view, stores it in the activity's fields and attaches debounced click handlers for the
 * login and settings buttons, and unbind reverses this once. Each view looked up here must exist
 * in the layout, and the binding can be unbound at most once.
 */
package com.zalvono.dsmail.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btnLoginView;

  private View loginSettingView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEditAddr = Utils.findRequiredViewAsType(source, R.id.LoginPage_Edit_Address, "field 'mEditAddr'", EditText.class);
    target.mEditAccount = Utils.findRequiredViewAsType(source, R.id.LoginPage_Edit_Account, "field 'mEditAccount'", EditText.class);
    target.mEditPasswd = Utils.findRequiredViewAsType(source, R.id.LoginPage_Edit_Password, "field 'mEditPasswd'", EditText.class);
    target.mChkBoxHttps = Utils.findRequiredViewAsType(source, R.id.LoginPage_ChkBox_Https, "field 'mChkBoxHttps'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'entryOnClickLogin'");
    target.mBtnLogin = view;
    // The raw view is kept so unbind can detach its listener after the activity's field is
    // cleared.
    btnLoginView = view;
    // The handler captures the activity, so the activity stays reachable until unbind removes this
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.entryOnClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_setting, "field 'mBtnLoginSetting' and method 'entryOnClickLoginSetting'");
    // Found as a plain view first, then cast so the field receives an ImageView.
    target.mBtnLoginSetting = Utils.castView(view, R.id.login_setting, "field 'mBtnLoginSetting'", ImageView.class);
    loginSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.entryOnClickLoginSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditAddr = null;
    target.mEditAccount = null;
    target.mEditPasswd = null;
    target.mChkBoxHttps = null;
    target.mBtnLogin = null;
    target.mBtnLoginSetting = null;

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    loginSettingView.setOnClickListener(null);
    loginSettingView = null;
  }
}
