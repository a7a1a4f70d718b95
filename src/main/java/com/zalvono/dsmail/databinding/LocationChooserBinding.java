/*
 * Declares the data-binding view wrapper for the location_chooser layout, with a typed reference
 * to the chosen-location text view and a bindable locationTitle value. Each static inflate and
 * bind method hands off to ViewDataBinding, passing the default binding component when the caller
 * gives none. The result is cast to this type, whose concrete subclass implements
 * setLocationTitle.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.dsmail.R;

public abstract class LocationChooserBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvChosenLocation;

  /**
   * Set by the concrete setLocationTitle and read back by getLocationTitle; it stays null until a
   * title is set.
   */
  @Bindable
  protected String mLocationTitle;

  protected LocationChooserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvChosenLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvChosenLocation = tvChosenLocation;
  }

  public abstract void setLocationTitle(@Nullable String locationTitle);

  @Nullable
  public String getLocationTitle() {
    return mLocationTitle;
  }

  @NonNull
  public static LocationChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LocationChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates location_chooser into root, attaching it only if attachToRoot is
    // true, and returns the binding created for that layout.
    return ViewDataBinding.<LocationChooserBinding>inflateInternal(inflater, R.layout.location_chooser, root, attachToRoot, component);
  }

  @NonNull
  public static LocationChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LocationChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated view is detached and gets no parent layout parameters.
    return ViewDataBinding.<LocationChooserBinding>inflateInternal(inflater, R.layout.location_chooser, null, false, component);
  }

  @NonNull
  public static LocationChooserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LocationChooserBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a location_chooser layout, because the base bind creates the
    // binding for that layout id and the cast relies on it being this type.
    return (LocationChooserBinding)bind(component, view, R.layout.location_chooser);
  }
}
