/*
 * Declares the binding base type for the fragment_create_mailbox layout. It exposes an edit text,
 * the bottom button binding, an included location chooser and a toolbar as final fields, which a
 * subclass fills through the protected constructor. The static inflate methods pass that layout id
 * to ViewDataBinding.inflateInternal, and bind passes it to ViewDataBinding.bind.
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

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public abstract class FragmentCreateMailboxBinding extends ViewDataBinding {
  @NonNull
  public final SyEditText etMailboxName;

  @NonNull
  public final BottomButtonLayoutBinding layoutButtons;

  @NonNull
  public final LocationChooserBinding locationChooser;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Each field is assigned once here. _localFieldCount tells the base class how many observed
   * fields the subclass tracks.
   */
  protected FragmentCreateMailboxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SyEditText etMailboxName, BottomButtonLayoutBinding layoutButtons,
      LocationChooserBinding locationChooser, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etMailboxName = etMailboxName;
    this.layoutButtons = layoutButtons;
    this.locationChooser = locationChooser;
    this.toolbar = toolbar;
  }

  @NonNull
  public static FragmentCreateMailboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use the default component from DataBindingUtil; the
    // overloads taking one are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateMailboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateMailboxBinding>inflateInternal(inflater, R.layout.fragment_create_mailbox, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateMailboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateMailboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller places the root in a hierarchy
    // itself.
    return ViewDataBinding.<FragmentCreateMailboxBinding>inflateInternal(inflater, R.layout.fragment_create_mailbox, null, false, component);
  }

  public static FragmentCreateMailboxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateMailboxBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id fixes which layout the view must come from. The result is cast to this type.
    return (FragmentCreateMailboxBinding)bind(component, view, R.layout.fragment_create_mailbox);
  }
}
