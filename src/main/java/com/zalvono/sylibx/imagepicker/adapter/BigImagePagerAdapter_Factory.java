/*
 * Builds a BigImagePagerAdapter for Dagger by pulling a Fragment from its provider on each get()
 * call and passing it to the adapter's constructor.
 */
package com.zalvono.sylibx.imagepicker.adapter;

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
    return newInstance(fragmentProvider.get());
  }

  public static BigImagePagerAdapter_Factory create(Provider<Fragment> fragmentProvider) {
    return new BigImagePagerAdapter_Factory(fragmentProvider);
  }

  /**
   * Static path that skips the provider, so a caller already holding a Fragment can construct the
   * adapter directly.
   */
  public static BigImagePagerAdapter newInstance(Fragment fragment) {
    return new BigImagePagerAdapter(fragment);
  }
}
