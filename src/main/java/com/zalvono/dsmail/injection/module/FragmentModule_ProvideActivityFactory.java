/*
 * Produces the Activity binding from FragmentModule: get() resolves the Fragment through its
 * provider at call time and hands it to provideActivity. The static method also exposes that step
 * for direct use.
 */
package com.zalvono.dsmail.injection.module;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvideActivityFactory implements Factory<Activity> {
  private final FragmentModule module;

  private final Provider<Fragment> fragmentProvider;

  public FragmentModule_ProvideActivityFactory(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Activity get() {
    return provideActivity(module, fragmentProvider.get());
  }

  public static FragmentModule_ProvideActivityFactory create(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    return new FragmentModule_ProvideActivityFactory(module, fragmentProvider);
  }

  public static Activity provideActivity(FragmentModule instance, Fragment fragment) {
    // getActivity() yields null for a fragment not attached to an activity, and
    // checkNotNullFromProvides turns that into a NullPointerException instead of injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideActivity(fragment));
  }
}
