package com.zalvono.sylibx.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.ui.R;
import com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel;

/**
 * Base binding for view_login_recommend: the account, address and http line of the recommended
 * connection, bound to the recommend view model.
 */
public abstract class ViewLoginRecommendBinding extends ViewDataBinding {
  @NonNull
  public final TextView account;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView http;

  @Bindable
  protected BaseRecommendViewModel mViewModel;

  protected ViewLoginRecommendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView account, TextView address, TextView http) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.address = address;
    this.http = http;
  }

  public abstract void setViewModel(@Nullable BaseRecommendViewModel viewModel);

  @Nullable
  public BaseRecommendViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewLoginRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ViewLoginRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewLoginRecommendBinding>inflateInternal(inflater, R.layout.view_login_recommend, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLoginRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ViewLoginRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewLoginRecommendBinding>inflateInternal(inflater, R.layout.view_login_recommend, null, false, component);
  }

  @NonNull
  public static ViewLoginRecommendBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ViewLoginRecommendBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewLoginRecommendBinding)bind(component, view, R.layout.view_login_recommend);
  }
}
