/*
 * Gives typed access to the views of the activity_login_portal layout and carries the two view
 * models its bindings read. The static inflate and bind factories all end in ViewDataBinding calls
 * with R.layout.activity_login_portal, and the overloads without a component pass
 * DataBindingUtil's default one. The constructor only stores the references it is handed, so each
 * view field is fixed for the binding's life. The view models are set later through the abstract
 * setters, and the getters return the protected fields.
 */
package com.zalvono.sylibx.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.ui.R;
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel;
import com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel;

/**
 * Base binding for activity_login_portal. It holds the views found at bind time and the two
 * bindable view models. loginFields is the binding of the included view_login_recommend layout.
 */
public abstract class ActivityLoginPortalBinding extends ViewDataBinding {
  @NonNull
  public final TextView allConnection;

  @NonNull
  public final TextView continueAs;

  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final ConstraintLayout loginButtons;

  @NonNull
  public final ViewLoginRecommendBinding loginFields;

  @NonNull
  public final ImageView loginHelp;

  @NonNull
  public final TextView loginOffline;

  @NonNull
  public final ImageView loginSetting;

  @NonNull
  public final ImageView logoBottom;

  @NonNull
  public final ImageView logoTop;

  @NonNull
  public final MotionLayout portalMotionLayout;

  /**
   * Null until a concrete binding's setViewModel assigns it; getViewModel reads this field
   * directly.
   */
  @Bindable
  protected BaseLoginViewModel mViewModel;

  @Bindable
  protected BaseRecommendViewModel mRecommendViewModel;

  /**
   * Receives views already looked up from the inflated tree and only stores them; it does no
   * lookup of its own.
   */
  protected ActivityLoginPortalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView allConnection, TextView continueAs, Guideline guideline30, TextView loginButton,
      ConstraintLayout loginButtons, ViewLoginRecommendBinding loginFields, ImageView loginHelp,
      TextView loginOffline, ImageView loginSetting, ImageView logoBottom, ImageView logoTop,
      MotionLayout portalMotionLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allConnection = allConnection;
    this.continueAs = continueAs;
    this.guideline30 = guideline30;
    this.loginButton = loginButton;
    this.loginButtons = loginButtons;
    this.loginFields = loginFields;
    this.loginHelp = loginHelp;
    this.loginOffline = loginOffline;
    this.loginSetting = loginSetting;
    this.logoBottom = logoBottom;
    this.logoTop = logoTop;
    this.portalMotionLayout = portalMotionLayout;
  }

  /**
   * Abstract, so the concrete binding decides how the model is stored; until it is called,
   * getViewModel returns null.
   */
  public abstract void setViewModel(@Nullable BaseLoginViewModel viewModel);

  @Nullable
  public BaseLoginViewModel getViewModel() {
    // Returns the field as it is, without reading anything from the views.
    return mViewModel;
  }

  /**
   * Follows the same pattern as setViewModel for the recommendation model; getRecommendViewModel
   * stays null until it is called.
   */
  public abstract void setRecommendViewModel(@Nullable BaseRecommendViewModel recommendViewModel);

  @Nullable
  public BaseRecommendViewModel getRecommendViewModel() {
    return mRecommendViewModel;
  }

  @NonNull
  public static ActivityLoginPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with DataBindingUtil's default component, so both
    // paths inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityLoginPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_login_portal into root, attaching it only when
    // attachToRoot is true, and returns the binding for it.
    return ViewDataBinding.<ActivityLoginPortalBinding>inflateInternal(inflater, R.layout.activity_login_portal, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginPortalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityLoginPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root is not attached to any view group and
    // the caller must add it.
    return ViewDataBinding.<ActivityLoginPortalBinding>inflateInternal(inflater, R.layout.activity_login_portal, null, false, component);
  }

  @NonNull
  public static ActivityLoginPortalBinding bind(@NonNull View view) {
    // Uses the default component, then casts in the deprecated overload below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityLoginPortalBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of activity_login_portal and still carry its layout tag, or the
    // mapper throws IllegalArgumentException.
    return (ActivityLoginPortalBinding)bind(component, view, R.layout.activity_login_portal);
  }
}
