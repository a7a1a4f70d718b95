/*
 * Lets the graph hand out the supplied FragmentActivity wherever a plain Context is requested.
 */
package com.zalvono.dsmail.injection.module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {

    @Provides
    Context provideContext(FragmentActivity activity) {
        return activity;
    }

}
