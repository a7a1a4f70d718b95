/*
 * Gives a ManageSignatureFragment a Context and an account manager. Both providers are kept from
 * construction or create. Each injectMembers call fetches one value from each, Context first, and
 * writes them into the fragment's fields through the two public static setters.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageSignatureFragment_MembersInjector implements MembersInjector<ManageSignatureFragment> {
  private final Provider<Context> mContextProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public ManageSignatureFragment_MembersInjector(Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<ManageSignatureFragment> create(Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ManageSignatureFragment_MembersInjector(mContextProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(ManageSignatureFragment instance) {
    injectMContext(instance, mContextProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Stores the Context as given; which Context the provider returns, and so how long it lives, is
   * decided by the provider.
   */
  public static void injectMContext(ManageSignatureFragment instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMAccountManager(ManageSignatureFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
