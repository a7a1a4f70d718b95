package com.zalvono.sylibx.login.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.zalvono.sylibx.login.ui.BR;
import com.zalvono.sylibx.login.ui.R;

/**
 * Binds hasLoginData from the recommend view model to the visibility of the portal views and
 * passes that view model on to the included login fields.
 */
public class ActivityLoginPortalBindingImpl extends ActivityLoginPortalBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are 12 slots: 0 is the root MotionLayout, 1 to 4 are tagged views, 5 is the include,
    // and 6 to 11 are views known only by id.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    // The view_login_recommend include sits inside slot 1 (loginButtons), and its binding goes to
    // slot 5.
    sIncludes.setIncludes(1, 
            new String[] {"view_login_recommend"},
            new int[] {5},
            new int[] {R.layout.view_login_recommend});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.logo_top, 6);
    sViewsWithIds.put(R.id.logo_bottom, 7);
    sViewsWithIds.put(R.id.login_setting, 8);
    sViewsWithIds.put(R.id.login_offline, 9);
    sViewsWithIds.put(R.id.login_help, 10);
    sViewsWithIds.put(R.id.guideline_30, 11);
  }

  /**
   * It starts fully dirty until invalidateAll narrows it to 0x10 in the constructor.
   */
  private long mDirtyFlags = -1L;
  public ActivityLoginPortalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ActivityLoginPortalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 registers local fields 0 (hasLoginData) and 1 (loginFields), which match the cases in
    // onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (androidx.constraintlayout.widget.Guideline) bindings[11]
        , (android.widget.TextView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBinding) bindings[5]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.TextView) bindings[9]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[6]
        , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
        );
    // Clears the tags mapBindings used to find these views.
    this.allConnection.setTag(null);
    this.continueAs.setTag(null);
    this.loginButton.setTag(null);
    this.loginButtons.setTag(null);
    // Links the included binding so its changes reach onChangeLoginFields through slot 1.
    setContainedBinding(this.loginFields);
    this.portalMotionLayout.setTag(null);
    // Stores this binding on the root so it can be looked up from the view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is set in both the 0x15 and 0x14 masks, so a full invalidate re-runs every block in
        // executeBindings.
        mDirtyFlags = 0x10L;
    }
    loginFields.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included binding also counts, because executeBindings runs it.
    if (loginFields.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Ids other than the two view models return false. A value of the wrong type throws
    // ClassCastException from the cast.
    if (BR.recommendViewModel == variableId) {
      setRecommendViewModel((com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel) variable);
    }
    else if (BR.viewModel == variableId) {
      setViewModel((com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setRecommendViewModel(@Nullable com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel RecommendViewModel) {
    this.mRecommendViewModel = RecommendViewModel;
    synchronized(this) {
      // 0x4 falls in both masks: visibility is recomputed and the model is pushed into
      // loginFields.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.recommendViewModel);
    super.requestRebind();
  }
  public void setViewModel(@Nullable com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel viewModel) {
    // This only stores the value. It sets no dirty bit and requests no rebind.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included binding follows the same lifecycle as this one.
    loginFields.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration or set in the constructor.
    switch (localFieldId) {
      case 0 :
        return onChangeRecommendViewModelHasLoginData((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeLoginFields((com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeRecommendViewModelHasLoginData(androidx.databinding.ObservableField<java.lang.Boolean> RecommendViewModelHasLoginData, int fieldId) {
    // Only the all-properties notification counts; any other field id returns false and schedules
    // nothing.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeLoginFields(com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBinding LoginFields, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        // No mask in executeBindings includes 0x2, so this pass only reaches
        // executeBindingsOn(loginFields).
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so a change during binding sets fresh
      // bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.databinding.ObservableField<java.lang.Boolean> recommendViewModelHasLoginData = null;
    com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel recommendViewModel = mRecommendViewModel;
    int androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewGONEViewVISIBLE = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginData = false;
    int androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewVISIBLEViewGONE = 0;

    // 0x15 is 0x1 | 0x4 | 0x10: hasLoginData changed, the recommend model was replaced, or
    // everything was invalidated.
    if ((dirtyFlags & 0x15L) != 0) {



                if (recommendViewModel != null) {
                    // read recommendViewModel.hasLoginData
                    recommendViewModelHasLoginData = recommendViewModel.getHasLoginData();
                }
                // Slot 0 moves its listener to the current field, or drops it when the model or
                // field is null.
                updateRegistration(0, recommendViewModelHasLoginData);
                // safeUnbox turns null into false, so a missing model or value is shown the same
                // as "no login data".
                androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginData = androidx.databinding.ViewDataBinding.safeUnbox(recommendViewModelHasLoginData != null ? recommendViewModelHasLoginData.get() : null);
            if((dirtyFlags & 0x15L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginData) {
                        // Bits 0x20 to 0x100 are set only in this local copy and are not read
                        // after this point.
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(recommendViewModel.hasLoginData) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginData) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(recommendViewModel.hasLoginData) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginData) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    if ((dirtyFlags & 0x15L) != 0) {

            // With hasLoginData true, allConnection, continueAs and loginFields are VISIBLE and
            // loginButton is GONE; with false or null it is the other way round.
            this.allConnection.setVisibility(androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewVISIBLEViewGONE);
            this.continueAs.setVisibility(androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewVISIBLEViewGONE);
            this.loginButton.setVisibility(androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewGONEViewVISIBLE);
            this.loginFields.getRoot().setVisibility(androidxDatabindingViewDataBindingSafeUnboxRecommendViewModelHasLoginDataViewVISIBLEViewGONE);
    }
    // 0x14 leaves out 0x1, so a hasLoginData change alone does not push the model into loginFields
    // again.
    if ((dirtyFlags & 0x14L) != 0) {

            this.loginFields.setViewModel(recommendViewModel);
    }
    // The included binding runs in the same pass, after it has received its view model.
    executeBindingsOn(loginFields);
  }
}
