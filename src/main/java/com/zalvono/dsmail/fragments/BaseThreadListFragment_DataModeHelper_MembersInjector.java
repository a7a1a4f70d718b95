/*
 * Sets the adapter field of an existing BaseThreadListFragment.DataModeHelper from a provider.
 * injectMembers fetches a value and passes it to the static injectAdapter, which the helper's
 * factory also calls directly after constructing a helper.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.MessageThreadAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseThreadListFragment_DataModeHelper_MembersInjector implements MembersInjector<BaseThreadListFragment.DataModeHelper> {
  private final Provider<MessageThreadAdapter> adapterProvider;

  public BaseThreadListFragment_DataModeHelper_MembersInjector(
      Provider<MessageThreadAdapter> adapterProvider) {
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<BaseThreadListFragment.DataModeHelper> create(
      Provider<MessageThreadAdapter> adapterProvider) {
    return new BaseThreadListFragment_DataModeHelper_MembersInjector(adapterProvider);
  }

  @Override
  public void injectMembers(BaseThreadListFragment.DataModeHelper instance) {
    injectAdapter(instance, adapterProvider.get());
  }

  public static void injectAdapter(BaseThreadListFragment.DataModeHelper instance,
      MessageThreadAdapter adapter) {
    // Plain field write with no check, so a null adapter is stored as is.
    instance.adapter = adapter;
  }
}
