package com.zalvono.dsmail.injection.module;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() reads the fragment from its provider and asks the module for its context; no
 * caching.
 */
public final class FragmentModule_ProvideContextFactory implements Factory<Context> {
  private final FragmentModule module;

  private final Provider<Fragment> fragmentProvider;

  public FragmentModule_ProvideContextFactory(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, fragmentProvider.get());
  }

  public static FragmentModule_ProvideContextFactory create(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    return new FragmentModule_ProvideContextFactory(module, fragmentProvider);
  }

  /**
   * Throws rather than injecting null when the fragment is detached and getContext() gives null.
   */
  public static Context provideContext(FragmentModule instance, Fragment fragment) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext(fragment));
  }
}
