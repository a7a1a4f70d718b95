/*
 * Gives a ChooseNotificationSourceFragment its mAdapter from a provider. injectMembers fetches one
 * adapter per call and writes it through injectMAdapter; nothing is cached here, so whether two
 * fragments get the same adapter object depends only on what the provider returns.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.ChooseNotificationSourceAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseNotificationSourceFragment_MembersInjector implements MembersInjector<ChooseNotificationSourceFragment> {
  private final Provider<ChooseNotificationSourceAdapter> mAdapterProvider;

  public ChooseNotificationSourceFragment_MembersInjector(
      Provider<ChooseNotificationSourceAdapter> mAdapterProvider) {
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ChooseNotificationSourceFragment> create(
      Provider<ChooseNotificationSourceAdapter> mAdapterProvider) {
    return new ChooseNotificationSourceFragment_MembersInjector(mAdapterProvider);
  }

  @Override
  public void injectMembers(ChooseNotificationSourceFragment instance) {
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMAdapter(ChooseNotificationSourceFragment instance,
      ChooseNotificationSourceAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
