/*
 * Gives a ManageSwipeActionFragment its Context: the provider is stored at construction or by
 * create, and each injectMembers call fetches one Context and writes it into the fragment through
 * injectMContext.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageSwipeActionFragment_MembersInjector implements MembersInjector<ManageSwipeActionFragment> {
  private final Provider<Context> mContextProvider;

  public ManageSwipeActionFragment_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ManageSwipeActionFragment> create(
      Provider<Context> mContextProvider) {
    return new ManageSwipeActionFragment_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(ManageSwipeActionFragment instance) {
    injectMContext(instance, mContextProvider.get());
  }

  /**
   * A null fragment throws NullPointerException at this write.
   */
  public static void injectMContext(ManageSwipeActionFragment instance, Context mContext) {
    instance.mContext = mContext;
  }
}
