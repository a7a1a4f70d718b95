/*
 * Base dialog fragment that drops the title bar and applies a DialogWhenLarge theme on creation,
 * and lazily builds one Dagger FragmentComponent bound to itself. Subclasses call
 * getFragmentComponent to inject; the component is built on the first call and reused afterwards.
 */
package com.zalvono.sylibx.imagepicker.fragment;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.zalvono.imagepicker.R;
import com.zalvono.sylibx.imagepicker.injection.component.DaggerFragmentComponent;
import com.zalvono.sylibx.imagepicker.injection.component.FragmentComponent;

public class BaseDialogFragment extends AppCompatDialogFragment {
    private FragmentComponent fragmentComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_DialogWhenLarge);
    }

    public FragmentComponent getFragmentComponent() {
        if (fragmentComponent == null) {
            fragmentComponent = DaggerFragmentComponent.builder()
                    .fragment(this)
                    .build();
        }
        return fragmentComponent;
    }
}
