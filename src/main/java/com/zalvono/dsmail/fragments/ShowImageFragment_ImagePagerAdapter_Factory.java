/*
 * Builds ImagePagerAdapter objects for Dagger. Each get() call creates a new adapter, assigns its
 * context from the provider and then calls calculateScreenHeight, using the static helpers of
 * ShowImageFragment_ImagePagerAdapter_MembersInjector.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import com.zalvono.dsmail.fragments.ShowImageFragment.ImagePagerAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowImageFragment_ImagePagerAdapter_Factory implements Factory<ImagePagerAdapter> {
  private final Provider<Context> mContextProvider;

  public ShowImageFragment_ImagePagerAdapter_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  /**
   * calculateScreenHeight runs after mContext is assigned, so it already sees the injected
   * context. Reversing the two steps would call it before that field is set.
   */
  @Override
  public ImagePagerAdapter get() {
    ImagePagerAdapter instance = newInstance();
    ShowImageFragment_ImagePagerAdapter_MembersInjector.injectMContext(instance, mContextProvider.get());
    ShowImageFragment_ImagePagerAdapter_MembersInjector.injectCalculateScreenHeight(instance);
    return instance;
  }

  public static ShowImageFragment_ImagePagerAdapter_Factory create(
      Provider<Context> mContextProvider) {
    return new ShowImageFragment_ImagePagerAdapter_Factory(mContextProvider);
  }

  /**
   * Plain constructor call with no injection. The result has no context, and calculateScreenHeight
   * has not run on it.
   */
  public static ImagePagerAdapter newInstance() {
    return new ImagePagerAdapter();
  }
}
