/*
 * Builds BigImagePagerAdapter for dependency injection, asking the provider for a fragment on each
 * get call, so every call yields a new adapter bound to whatever fragment the provider returns.
 */
package com.zalvono.sylib.imagepicker.adapter;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BigImagePagerAdapter_Factory implements Factory<BigImagePagerAdapter> {
  private final Provider<Fragment> fragmentProvider;

  public BigImagePagerAdapter_Factory(Provider<Fragment> fragmentProvider) {
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public BigImagePagerAdapter get() {
    return new BigImagePagerAdapter(fragmentProvider.get());
  }

  public static Factory<BigImagePagerAdapter> create(Provider<Fragment> fragmentProvider) {
    return new BigImagePagerAdapter_Factory(fragmentProvider);
  }
}
