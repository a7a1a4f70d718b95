/*
 * Supplies an EditSimpleDateEventFragment with its account manager: the provider passed to create
 * or the constructor is stored, and each injectMembers call fetches one value from it and writes
 * it into the fragment's field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditSimpleDateEventFragment_MembersInjector implements MembersInjector<EditSimpleDateEventFragment> {
  private final Provider<AccountManager> mAccountManagerProvider;

  public EditSimpleDateEventFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<EditSimpleDateEventFragment> create(
      Provider<AccountManager> mAccountManagerProvider) {
    return new EditSimpleDateEventFragment_MembersInjector(mAccountManagerProvider);
  }

  @Override
  public void injectMembers(EditSimpleDateEventFragment instance) {
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Direct field write, so the field must remain accessible from this package; a null fragment
   * throws NullPointerException here.
   */
  public static void injectMAccountManager(EditSimpleDateEventFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
