/*
 * Supplies a Context by asking the bound Fragment, so the value is whatever the fragment returns
 * at the moment of the call.
 */
package com.zalvono.sylib.imagepicker.injection.module;

import android.content.Context;
import androidx.fragment.app.Fragment;

import dagger.Provides;

@dagger.Module
public class FragmentModule {
    @Provides
    Context provideContext(Fragment fragment) {
        return fragment.getContext();
    }
}
