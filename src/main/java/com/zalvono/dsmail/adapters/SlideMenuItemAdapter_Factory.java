/*
 * Supplies SlideMenuItemAdapter to dependency injection from a Context and a menu-item provider,
 * both passed to the constructor. Each get() queries the providers again and builds a new adapter;
 * newInstance builds one from given values.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import com.zalvono.dsmail.adapters.viewItem.SlideMenuItemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SlideMenuItemAdapter_Factory implements Factory<SlideMenuItemAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<SlideMenuItemProvider> mSlideMenuItemProvider;

  public SlideMenuItemAdapter_Factory(Provider<Context> contextProvider,
      Provider<SlideMenuItemProvider> mSlideMenuItemProvider) {
    this.contextProvider = contextProvider;
    this.mSlideMenuItemProvider = mSlideMenuItemProvider;
  }

  @Override
  public SlideMenuItemAdapter get() {
    return newInstance(contextProvider.get(), mSlideMenuItemProvider.get());
  }

  public static SlideMenuItemAdapter_Factory create(Provider<Context> contextProvider,
      Provider<SlideMenuItemProvider> mSlideMenuItemProvider) {
    return new SlideMenuItemAdapter_Factory(contextProvider, mSlideMenuItemProvider);
  }

  public static SlideMenuItemAdapter newInstance(Context context,
      SlideMenuItemProvider mSlideMenuItemProvider) {
    return new SlideMenuItemAdapter(context, mSlideMenuItemProvider);
  }
}
