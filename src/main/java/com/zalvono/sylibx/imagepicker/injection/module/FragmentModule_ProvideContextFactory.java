/*
 * Supplies a Context made by a FragmentModule from a Fragment. There are two routes. The
 * instance's get() pulls the fragment from a Provider on every call, and the static provideContext
 * takes the fragment directly, which is the route the fragment component uses. Either way, a null
 * from the module ends in a NullPointerException carrying a message.
 */
package com.zalvono.sylibx.imagepicker.injection.module;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class FragmentModule_ProvideContextFactory implements Factory<Context> {
  private final FragmentModule module;

  private final Provider<Fragment> fragmentProvider;

  public FragmentModule_ProvideContextFactory(FragmentModule module,
      Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Context get() {
    // The fragment is fetched from the provider on each call, so a new provider value gives a new
    // result.
    return provideContext(module, fragmentProvider.get());
  }

  public static FragmentModule_ProvideContextFactory create(FragmentModule module,
      Provider<Fragment> fragmentProvider) {
    return new FragmentModule_ProvideContextFactory(module, fragmentProvider);
  }

  public static Context provideContext(FragmentModule instance, Fragment fragment) {
    // Passes any non-null Context through unchanged and throws otherwise.
    return Preconditions.checkNotNull(instance.provideContext(fragment), "Cannot return null from a non-@Nullable @Provides method");
  }
}
