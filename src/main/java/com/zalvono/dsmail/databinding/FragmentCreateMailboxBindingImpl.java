/*
 * Concrete binding for FragmentCreateMailboxBinding. mapBindings fills a six-slot array that the
 * private constructor unpacks by index, wiring in one included location chooser. State is kept as
 * bits in mDirtyFlags under the object lock: invalidateAll sets 0x2, a chooser change sets 0x1,
 * and executeBindings clears both. The mailbox location title is written only on passes where 0x2
 * was set, while the chooser's own bindings run on every pass.
 */
package com.zalvono.dsmail.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.dsmail.R;

public class FragmentCreateMailboxBindingImpl extends FragmentCreateMailboxBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 1 contains the include tagged "location_chooser", which is placed in slot 3 and
        // inflated from R.layout.location_chooser.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"location_chooser"},
            new int[] {3},
            new int[] {R.layout.location_chooser});
        // Ids map to slots 2, 4 and 5. Slots 0 and 1 are read as the root and inner LinearLayout
        // without an id entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_buttons, 2);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.et_mailbox_name, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCreateMailboxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));

    }
    private FragmentCreateMailboxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the chooser, seen as local id 0 in onFieldChange.
        // layoutButtons is bound from slot 2 only when a view was mapped there, else null.
        super(bindingComponent, root, 1
            , (com.zalvono.sylib.widget.SyEditText) bindings[5]
            , (bindings[2] != null) ? BottomButtonLayoutBinding.bind((View) bindings[2]) : null
            , (com.zalvono.dsmail.databinding.LocationChooserBinding) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        // With this binding set as container, rebind requests from the chooser are routed through
        // it.
        this.setContainedBinding(this.locationChooser);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Records this binding on the root view before invalidateAll marks the title for the first
        // pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, clearing any 0x1 bit. The chooser is invalidated as
                // well before the rebind request.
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
        if (locationChooser.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the chooser's observation on the same lifecycle owner.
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
     * Only field id 0 marks bit 0x1 and returns true so a rebind can be scheduled. Other ids
     * return false.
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
        // No variables exist here; any id is reported as set without being stored.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: on the first pass the flags are 0x2, so R.string.mailbox_location is loaded
        // into the chooser. A pass triggered only by bit 0x1 leaves the title alone but still
        // executes the chooser.
        if ((dirtyFlags & 0x2L) != 0) {

            this.locationChooser.setLocationTitle(getRoot().getResources().getString(R.string.mailbox_location));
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
