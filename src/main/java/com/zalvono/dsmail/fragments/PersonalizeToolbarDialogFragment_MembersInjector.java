/*
 * Gives a PersonalizeToolbarDialogFragment its Context through a single Dagger Provider, which is
 * read when injectMembers runs.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalizeToolbarDialogFragment_MembersInjector implements MembersInjector<PersonalizeToolbarDialogFragment> {
  private final Provider<Context> mContextProvider;

  public PersonalizeToolbarDialogFragment_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<PersonalizeToolbarDialogFragment> create(
      Provider<Context> mContextProvider) {
    return new PersonalizeToolbarDialogFragment_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(PersonalizeToolbarDialogFragment instance) {
    // get() is called on every injection, so each injected fragment receives whatever the Provider
    // returns at that moment.
    injectMContext(instance, mContextProvider.get());
  }

  /**
   * The Context is assigned directly to the fragment's field with no null check.
   */
  public static void injectMContext(PersonalizeToolbarDialogFragment instance, Context mContext) {
    instance.mContext = mContext;
  }
}
