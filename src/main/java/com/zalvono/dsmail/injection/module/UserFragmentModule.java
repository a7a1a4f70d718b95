/*
 * Provides a Context taken from whichever fragment type the module was built with.
 */
package com.zalvono.dsmail.injection.module;

import android.app.Fragment;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class UserFragmentModule {

    private android.app.Fragment mFragment;
    private androidx.fragment.app.Fragment mSupportFragment;

    public UserFragmentModule(androidx.fragment.app.Fragment fragment) {
        mSupportFragment = fragment;
    }

    public UserFragmentModule(android.app.Fragment fragment) {
        mFragment = fragment;
    }

    @Provides
    Context provideContext() {
        // The support fragment is checked first. If the module was built with a platform Fragment,
        // mSupportFragment is null and that fragment's activity is used instead.
        if (mSupportFragment != null) {
            return mSupportFragment.getContext();
        } else {
            return mFragment.getActivity();
        }
    }
}
