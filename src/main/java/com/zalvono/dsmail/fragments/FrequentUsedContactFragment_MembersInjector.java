/*
 * Fills a FrequentUsedContactFragment's ContactManager and adapter fields from two providers.
 * injectMembers calls get on each provider once per call, the contact manager first and then the
 * adapter. It assigns the results through the static helpers, and those helpers can also be called
 * directly with values that are already built. create does the same as calling the constructor.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.FrequentUsedContactAdapter;
import com.zalvono.dsmail.model.contact.ContactManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrequentUsedContactFragment_MembersInjector implements MembersInjector<FrequentUsedContactFragment> {
  private final Provider<ContactManager> mContactManagerProvider;

  private final Provider<FrequentUsedContactAdapter> mAdapterProvider;

  public FrequentUsedContactFragment_MembersInjector(
      Provider<ContactManager> mContactManagerProvider,
      Provider<FrequentUsedContactAdapter> mAdapterProvider) {
    this.mContactManagerProvider = mContactManagerProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<FrequentUsedContactFragment> create(
      Provider<ContactManager> mContactManagerProvider,
      Provider<FrequentUsedContactAdapter> mAdapterProvider) {
    return new FrequentUsedContactFragment_MembersInjector(mContactManagerProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(FrequentUsedContactFragment instance) {
    // Whether each get returns a new instance or a shared one depends on how the provider is
    // scoped, not on this class.
    injectMContactManager(instance, mContactManagerProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMContactManager(FrequentUsedContactFragment instance,
      ContactManager mContactManager) {
    instance.mContactManager = mContactManager;
  }

  public static void injectMAdapter(FrequentUsedContactFragment instance,
      FrequentUsedContactAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
