/*
 * Produces the LifecycleOwner binding from FragmentModule. It resolves the Fragment through its
 * provider on each get() and passes it to the module, which returns the fragment itself as the
 * owner.
 */
package com.zalvono.dsmail.injection.module;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvideLifecycleOwnerFactory implements Factory<LifecycleOwner> {
  private final FragmentModule module;

  private final Provider<Fragment> fragmentProvider;

  public FragmentModule_ProvideLifecycleOwnerFactory(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public LifecycleOwner get() {
    // The Fragment is looked up on every call, so the owner is whatever fragment the provider
    // currently yields.
    return provideLifecycleOwner(module, fragmentProvider.get());
  }

  public static FragmentModule_ProvideLifecycleOwnerFactory create(
      FragmentModule module, Provider<Fragment> fragmentProvider) {
    return new FragmentModule_ProvideLifecycleOwnerFactory(module, fragmentProvider);
  }

  public static LifecycleOwner provideLifecycleOwner(FragmentModule instance, Fragment fragment) {
    // Because the module returns the fragment unchanged, this check fails only if the provider
    // itself yielded null.
    return Preconditions.checkNotNullFromProvides(instance.provideLifecycleOwner(fragment));
  }
}
