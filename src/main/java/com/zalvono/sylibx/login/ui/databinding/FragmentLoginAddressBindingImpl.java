/*
 * Builds the fragment_login_address binding by looking up the root and seven views by id. They go
 * into an eight-slot array and are passed to the base constructor in parameter order. A single
 * dirty bit, set by invalidateAll, is the only state. executeBindings clears it without writing to
 * any view.
 */
package com.zalvono.sylibx.login.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.ui.R;

/**
 * fragment_login_address has no binding expressions, so this only finds its views by id.
 */
public class FragmentLoginAddressBindingImpl extends FragmentLoginAddressBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 7 follow the constructor's cast order: account, address, guest switch, HTTPS
    // switch, next, password and progress bar. Adding a view means growing the count of 8 passed
    // to mapBindings as well.
    sViewsWithIds.put(R.id.account, 1);
    sViewsWithIds.put(R.id.address, 2);
    sViewsWithIds.put(R.id.guest_switch, 3);
    sViewsWithIds.put(R.id.https_switch, 4);
    sViewsWithIds.put(R.id.next, 5);
    sViewsWithIds.put(R.id.password, 6);
    sViewsWithIds.put(R.id.progress_bar, 7);
  }

  private long mDirtyFlags = -1L;

  public FragmentLoginAddressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentLoginAddressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (android.widget.EditText) bindings[2]
        , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[3]
        , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[4]
        , (com.google.android.material.button.MaterialButton) bindings[5]
        , (android.widget.EditText) bindings[6]
        , (android.widget.ProgressBar) bindings[7]
        );
    ((android.view.View) bindings[0]).setTag(null);
    setRootTag(root);
    // This runs last, so the first scheduled pass sees every field already assigned and the root
    // tag already set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only bit used; hasPendingBindings reports true from here until the next
        // executeBindings zeroes it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // batch finished
  }
}
