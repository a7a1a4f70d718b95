/*
 * Supplies fragment-scoped bindings: a new PgpProcessorConfig per request, plus the Context,
 * Activity and LifecycleOwner taken from the one Fragment the graph provides.
 */
package com.zalvono.dsmail.injection.module;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {

    @Provides
    PgpProcessorConfig providePgpProcessorConfig() {
        return new PgpProcessorConfig();
    }

    @Provides
    Context provideContext(Fragment fragment) {
        // getContext() returns null while the fragment is detached, and the matching factory then
        // rejects that null.
        return fragment.getContext();
    }

    @Provides
    Activity provideActivity(Fragment fragment) {
        return fragment.getActivity();
    }

    @Provides
    LifecycleOwner provideLifecycleOwner(Fragment fragment) {
        return fragment;
    }
}
