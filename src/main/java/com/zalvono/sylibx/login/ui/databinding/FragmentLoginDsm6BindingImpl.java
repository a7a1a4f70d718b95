/*
 * Constructs the fragment_login_dsm_6 binding from a six-slot array, which mapBindings fills with
 * the root and five views found by id. No local fields are registered and no variables exist, so
 * the only state is one dirty flag. invalidateAll sets it, hasPendingBindings reports it, and
 * executeBindings clears it without touching a view.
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
 * fragment_login_dsm_6 has no binding expressions, so this only finds its views by id.
 */
public class FragmentLoginDsm6BindingImpl extends FragmentLoginDsm6Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Ids take slots 1 to 5, in the order the private constructor casts them; slot 0 is the root.
    sViewsWithIds.put(R.id.account, 1);
    sViewsWithIds.put(R.id.login_button, 2);
    sViewsWithIds.put(R.id.password, 3);
    sViewsWithIds.put(R.id.progress_bar, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
  }

  /**
   * Starts at -1, with every bit set; the constructor's invalidateAll replaces it with 0x1 before
   * any pass runs.
   */
  private long mDirtyFlags = -1L;

  public FragmentLoginDsm6BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FragmentLoginDsm6BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (com.google.android.material.button.MaterialButton) bindings[2]
        , (android.widget.EditText) bindings[3]
        , (android.widget.ProgressBar) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[5]
        );
    ((android.view.View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // The flag is cleared under the same lock the writers use, so a concurrent invalidateAll
    // either lands before this point or sets the bit again for another pass.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // batch finished
  }
}
