/*
 * Injects an ImagePagerAdapter that already exists. It assigns the context field and then calls
 * calculateScreenHeight, the same two steps the adapter factory performs after construction.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import com.zalvono.dsmail.fragments.ShowImageFragment.ImagePagerAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowImageFragment_ImagePagerAdapter_MembersInjector implements MembersInjector<ImagePagerAdapter> {
  private final Provider<Context> mContextProvider;

  public ShowImageFragment_ImagePagerAdapter_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ImagePagerAdapter> create(Provider<Context> mContextProvider) {
    return new ShowImageFragment_ImagePagerAdapter_MembersInjector(mContextProvider);
  }

  /**
   * Assigns the context first so calculateScreenHeight runs with it set. Each call repeats both
   * steps, taking a new value from the provider.
   */
  @Override
  public void injectMembers(ImagePagerAdapter instance) {
    injectMContext(instance, mContextProvider.get());
    injectCalculateScreenHeight(instance);
  }

  public static void injectMContext(ImagePagerAdapter instance, Context mContext) {
    instance.mContext = mContext;
  }

  /**
   * Method injection: this takes no provider value and only calls the adapter's
   * calculateScreenHeight.
   */
  public static void injectCalculateScreenHeight(ImagePagerAdapter instance) {
    instance.calculateScreenHeight();
  }
}
