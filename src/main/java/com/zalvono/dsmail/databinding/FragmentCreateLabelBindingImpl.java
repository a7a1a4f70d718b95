/*
 * Backs FragmentCreateLabelBinding by unpacking the layout's views from an eight-slot array and
 * managing one included location-chooser binding. Dirty state lives in mDirtyFlags, guarded by the
 * object lock. invalidateAll sets bit 0x2, a change reported by the chooser sets bit 0x1, and
 * executeBindings takes a snapshot of the bits and clears them. On each pass the chooser's title
 * is set only when 0x2 was present, and the chooser's own bindings always run.
 */
package com.zalvono.dsmail.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.dsmail.R;

public class FragmentCreateLabelBindingImpl extends FragmentCreateLabelBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the inner LinearLayout, holds one include tagged "location_chooser". It lands in
        // slot 4 and is inflated from R.layout.location_chooser.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"location_chooser"},
            new int[] {4},
            new int[] {R.layout.location_chooser});
        // Maps view ids to slots 3, 5, 6 and 7. Slots 0 to 2 have no id entry; the constructor
        // reads them as the root, the inner LinearLayout and the divider view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_buttons, 3);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.et_label_name, 6);
        sViewsWithIds.put(R.id.rv_label_colors, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @Nullable
    private final com.zalvono.dsmail.databinding.ItemDividerOverLightBinding mboundView11;

    public FragmentCreateLabelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));

    }
    private FragmentCreateLabelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the chooser, local id 0 in
        // onFieldChange, is observed. layoutButtons is bound only when slot 3 holds a view;
        // otherwise null is passed.
        super(bindingComponent, root, 1
            , (com.zalvono.sylib.widget.SyEditText) bindings[6]
            , (bindings[3] != null) ? BottomButtonLayoutBinding.bind((View) bindings[3]) : null
            , (com.zalvono.dsmail.databinding.LocationChooserBinding) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            );
        // Makes this binding the chooser's container, so rebind requests raised by the chooser are
        // routed through this binding.
        this.setContainedBinding(this.locationChooser);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // The divider in slot 2 is optional and stays null when no view was mapped there.
        this.mboundView11 = (bindings[2] != null) ? com.zalvono.dsmail.databinding.ItemDividerOverLightBinding.bind((View) bindings[2]) : null;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x2 rather than OR-ing it drops a pending 0x1 bit; executeBindings never tests
        // 0x1 anyway.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        locationChooser.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the chooser counts as pending here, even when this binding's own flags
        // are zero.
        if (locationChooser.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner keeps the chooser observing under the same lifecycle as this
        // binding.
        locationChooser.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLocationChooser((com.zalvono.dsmail.databinding.LocationChooserBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets bit 0x1 and returns true, which lets the base class schedule a rebind. Any
     * other field id marks nothing.
     */
    private boolean onChangeLocationChooser(LocationChooserBinding LocationChooser, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so nothing is stored, yet every id is reported as accepted.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock keeps any bits set during binding for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: right after construction, dirtyFlags is 0x2, so the title is read from
        // R.string.label_location. A later pass with only 0x1 set skips the title but still runs
        // the chooser's bindings.
        if ((dirtyFlags & 0x2L) != 0) {

            this.locationChooser.setLocationTitle(getRoot().getResources().getString(R.string.label_location));
        }
        executeBindingsOn(locationChooser);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): locationChooser
        flag 1 (0x2L): null
    flag mapping end*/
}
