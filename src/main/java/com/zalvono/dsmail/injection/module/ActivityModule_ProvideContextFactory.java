/*
 * Wraps ActivityModule.provideContext as a Factory: get() pulls the current FragmentActivity from
 * its provider and passes it to the module. The static provideContext lets callers run the same
 * step without a factory instance.
 */
package com.zalvono.dsmail.injection.module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideContextFactory implements Factory<Context> {
  private final ActivityModule module;

  private final Provider<FragmentActivity> activityProvider;

  public ActivityModule_ProvideContextFactory(
      ActivityModule module, Provider<FragmentActivity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public Context get() {
    // Asks the activity provider again on each call; this factory caches nothing.
    return provideContext(module, activityProvider.get());
  }

  public static ActivityModule_ProvideContextFactory create(
      ActivityModule module, Provider<FragmentActivity> activityProvider) {
    return new ActivityModule_ProvideContextFactory(module, activityProvider);
  }

  public static Context provideContext(ActivityModule instance, FragmentActivity activity) {
    // Throws a NullPointerException if the module returns null, so null is never injected.
    return Preconditions.checkNotNullFromProvides(instance.provideContext(activity));
  }
}
