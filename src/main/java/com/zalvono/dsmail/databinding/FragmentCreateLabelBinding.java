/*
 * Declares the data-binding holder for the label creation layout, with typed fields for the label
 * name input, the included button and location chooser layouts, the colour list and the toolbar.
 * The class is abstract. Its instances come from the ViewDataBinding helpers that the inflate and
 * bind overloads call, each with the layout id fragment_create_label. The overloads without a
 * component argument fill in DataBindingUtil's default component and delegate to the deprecated
 * forms that take one.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public abstract class FragmentCreateLabelBinding extends ViewDataBinding {
  @NonNull
  public final SyEditText etLabelName;

  /**
   * Nested binding for an included layout, set once through the constructor like the other fields.
   */
  @NonNull
  public final BottomButtonLayoutBinding layoutButtons;

  @NonNull
  public final LocationChooserBinding locationChooser;

  @NonNull
  public final RecyclerView rvLabelColors;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The binding component, root and local field count go to ViewDataBinding. The found views are
   * stored as final fields that cannot be reassigned afterwards.
   */
  protected FragmentCreateLabelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SyEditText etLabelName, BottomButtonLayoutBinding layoutButtons,
      LocationChooserBinding locationChooser, RecyclerView rvLabelColors, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etLabelName = etLabelName;
    this.layoutButtons = layoutButtons;
    this.locationChooser = locationChooser;
    this.rvLabelColors = rvLabelColors;
    this.toolbar = toolbar;
  }

  @NonNull
  public static FragmentCreateLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the app-wide default component, which may be null if none was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static FragmentCreateLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument lets the result of inflateInternal be returned without a cast.
    return ViewDataBinding.<FragmentCreateLabelBinding>inflateInternal(inflater, R.layout.fragment_create_label, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static FragmentCreateLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the root stays detached.
    return ViewDataBinding.<FragmentCreateLabelBinding>inflateInternal(inflater, R.layout.fragment_create_label, null, false, component);
  }

  @NonNull
  public static FragmentCreateLabelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static FragmentCreateLabelBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns a general binding for the layout id, hence the cast. The view
    // is expected to come from fragment_create_label.
    return (FragmentCreateLabelBinding)bind(component, view, R.layout.fragment_create_label);
  }
}
