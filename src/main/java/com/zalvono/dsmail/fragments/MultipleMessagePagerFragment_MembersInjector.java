/*
 * Gives a MultipleMessagePagerFragment its message-pager open-next helper; the provider is kept
 * from construction or create, and each injectMembers call fetches one helper and writes it into
 * the fragment's field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultipleMessagePagerFragment_MembersInjector implements MembersInjector<MultipleMessagePagerFragment> {
  /**
   * Typed to the MessagePager variant of OpenNextHelper, unlike the ThreadList variant injected
   * into ContactProfileFragment, so the two fragments get different helper types.
   */
  private final Provider<OpenNextHelper.MessagePager> openNextHelperProvider;

  public MultipleMessagePagerFragment_MembersInjector(
      Provider<OpenNextHelper.MessagePager> openNextHelperProvider) {
    this.openNextHelperProvider = openNextHelperProvider;
  }

  public static MembersInjector<MultipleMessagePagerFragment> create(
      Provider<OpenNextHelper.MessagePager> openNextHelperProvider) {
    return new MultipleMessagePagerFragment_MembersInjector(openNextHelperProvider);
  }

  @Override
  public void injectMembers(MultipleMessagePagerFragment instance) {
    injectOpenNextHelper(instance, openNextHelperProvider.get());
  }

  public static void injectOpenNextHelper(MultipleMessagePagerFragment instance,
      OpenNextHelper.MessagePager openNextHelper) {
    instance.openNextHelper = openNextHelper;
  }
}
