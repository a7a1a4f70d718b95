package com.zalvono.sylibx.login.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.ui.BR;
import com.zalvono.sylibx.login.ui.R;

/**
 * Binds the recommend view model's account, address and http texts to the three text views.
 */
public class ViewLoginRecommendBindingImpl extends ViewLoginRecommendBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.account, 1);
    sViewsWithIds.put(R.id.address, 2);
    sViewsWithIds.put(R.id.http, 3);
  }

  /**
   * Bits: 0x1 account, 0x2 address, 0x4 http changed, 0x8 view model replaced, 0x10 everything.
   */
  private long mDirtyFlags = -1L;

  public ViewLoginRecommendBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ViewLoginRecommendBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local fields 0 to 2 are the account, address and http observables of the view model.
    super(bindingComponent, root, 3
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    ((android.view.View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x10L;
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
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (fieldId != BR._all || localFieldId < 0 || localFieldId > 2) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= (1L << localFieldId);
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel viewModel = mViewModel;
    androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelAddress = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelHttp = null;

    if (viewModel != null) {
        // read viewModel.account, viewModel.address, viewModel.http
        viewModelAccount = viewModel.getAccount();
        viewModelAddress = viewModel.getAddress();
        viewModelHttp = viewModel.getHttp();
    }
    if ((dirtyFlags & 0x19L) != 0) {
        updateRegistration(0, viewModelAccount);
        this.account.setText(viewModelAccount != null ? viewModelAccount.get() : null);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
        updateRegistration(1, viewModelAddress);
        this.address.setText(viewModelAddress != null ? viewModelAddress.get() : null);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
        updateRegistration(2, viewModelHttp);
        this.http.setText(viewModelHttp != null ? viewModelHttp.get() : null);
    }
  }
}
