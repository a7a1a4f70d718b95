/*
 * Sets the two dependency fields of a ShowImageFragment, its ImagePagerAdapter and a Context, from
 * providers that are called only when injectMembers runs.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import com.zalvono.dsmail.fragments.ShowImageFragment.ImagePagerAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowImageFragment_MembersInjector implements MembersInjector<ShowImageFragment> {
  private final Provider<ImagePagerAdapter> mAdapterProvider;

  private final Provider<Context> mContextProvider;

  public ShowImageFragment_MembersInjector(Provider<ImagePagerAdapter> mAdapterProvider,
      Provider<Context> mContextProvider) {
    this.mAdapterProvider = mAdapterProvider;
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ShowImageFragment> create(
      Provider<ImagePagerAdapter> mAdapterProvider, Provider<Context> mContextProvider) {
    return new ShowImageFragment_MembersInjector(mAdapterProvider, mContextProvider);
  }

  /**
   * Sets the adapter first and then the context, calling each get() right before its setter. If
   * the context provider throws, mAdapter is already assigned and mContext keeps its old value.
   */
  @Override
  public void injectMembers(ShowImageFragment instance) {
    injectMAdapter(instance, mAdapterProvider.get());
    injectMContext(instance, mContextProvider.get());
  }

  /**
   * Static, so a single field can be set without the injector. The argument is stored as given,
   * null included.
   */
  public static void injectMAdapter(ShowImageFragment instance, ImagePagerAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMContext(ShowImageFragment instance, Context mContext) {
    instance.mContext = mContext;
  }
}
