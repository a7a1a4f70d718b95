/*
 * Puts the App passed at construction into the graph, along with its application Context under the
 * ApplicationContext qualifier.
 */
package com.zalvono.dsmail.injection.module;

import android.content.Context;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.qualifier.ApplicationContext;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {

    private App mApp;

    public ApplicationModule(App app) {
        mApp = app;
    }

    @Provides
    App app() {
        return mApp;
    }

    @Provides
    @ApplicationContext
    Context provideApplicationContext() {
        // Each call asks the App for its application context again rather than caching it in a
        // field.
        return mApp.getApplicationContext();
    }
}
