/*
 * Pushes the locationTitle variable into a text view lazily. Setters and invalidateAll only raise
 * bits in mDirtyFlags under the object lock and request a rebind. executeBindings later takes and
 * clears those bits and writes the text only when a relevant bit is set. The constructor maps
 * three views from the layout and invalidates everything, so the first pass always runs.
 */
package com.zalvono.dsmail.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalvono.dsmail.R;

public class LocationChooserBindingImpl extends LocationChooserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views with an id go to fixed slots in the bindings array: tv_chosen_location takes slot
        // 2 and becomes the parent's tvChosenLocation.
        sViewsWithIds.put(R.id.tv_chosen_location, 2);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public LocationChooserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LocationChooserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full refresh, so the next executeBindings writes the title
                // even if it was never set.
                mDirtyFlags = 0x2L;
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
        // Id 1 is the locationTitle variable, the same id passed to notifyPropertyChanged. Any
        // other id is ignored and reported as not set.
        if (1 == variableId) {
            setLocationTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLocationTitle(@Nullable String LocationTitle) {
        this.mLocationTitle = LocationTitle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared together under the lock, so a setter that runs during
            // binding raises a fresh bit for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        String locationTitle = mLocationTitle;
        // Mask 0x3 covers both bits. After setLocationTitle the flags are 0x1, and 0x1 & 0x3 = 1,
        // so the text is written; with flags 0 the view is left alone.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, locationTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): locationTitle
        flag 1 (0x2L): null
    flag mapping end*/
}
