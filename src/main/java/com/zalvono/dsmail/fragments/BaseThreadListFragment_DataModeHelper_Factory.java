/*
 * Builds a BaseThreadListFragment.DataModeHelper with its adapter already set. get() makes a bare
 * helper through newInstance and then assigns the adapter from the provider, using the static
 * setter of the helper's members injector.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.MessageThreadAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseThreadListFragment_DataModeHelper_Factory implements Factory<BaseThreadListFragment.DataModeHelper> {
  private final Provider<MessageThreadAdapter> adapterProvider;

  public BaseThreadListFragment_DataModeHelper_Factory(
      Provider<MessageThreadAdapter> adapterProvider) {
    this.adapterProvider = adapterProvider;
  }

  @Override
  public BaseThreadListFragment.DataModeHelper get() {
    // Each get() creates a new helper; whether the adapter is shared between helpers depends on
    // adapterProvider.
    BaseThreadListFragment.DataModeHelper instance = newInstance();
    BaseThreadListFragment_DataModeHelper_MembersInjector.injectAdapter(instance, adapterProvider.get());
    return instance;
  }

  public static BaseThreadListFragment_DataModeHelper_Factory create(
      Provider<MessageThreadAdapter> adapterProvider) {
    return new BaseThreadListFragment_DataModeHelper_Factory(adapterProvider);
  }

  public static BaseThreadListFragment.DataModeHelper newInstance() {
    return new BaseThreadListFragment.DataModeHelper();
  }
}
