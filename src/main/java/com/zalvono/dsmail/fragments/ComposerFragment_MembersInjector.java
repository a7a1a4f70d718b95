/*
 * Fills the five service fields of a ComposerFragment: the cache, data set, account, PGP and
 * contact managers. The constructor and create take the providers in that order, and injectMembers
 * fetches one value from each in the same order. Each static setter writes one field directly, so
 * the fragment's fields must be visible from this package.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.pgp.PgpManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComposerFragment_MembersInjector implements MembersInjector<ComposerFragment> {
  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PgpManager> mPgpManagerProvider;

  private final Provider<ContactManager> mContactManagerProvider;

  /**
   * Parameters are positional but each has a distinct type, so a swapped argument fails to compile
   * rather than landing in the wrong field.
   */
  public ComposerFragment_MembersInjector(Provider<CacheManager> mCacheManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<AccountManager> mAccountManagerProvider, Provider<PgpManager> mPgpManagerProvider,
      Provider<ContactManager> mContactManagerProvider) {
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPgpManagerProvider = mPgpManagerProvider;
    this.mContactManagerProvider = mContactManagerProvider;
  }

  public static MembersInjector<ComposerFragment> create(
      Provider<CacheManager> mCacheManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<AccountManager> mAccountManagerProvider, Provider<PgpManager> mPgpManagerProvider,
      Provider<ContactManager> mContactManagerProvider) {
    return new ComposerFragment_MembersInjector(mCacheManagerProvider, mDataSetManagerProvider, mAccountManagerProvider, mPgpManagerProvider, mContactManagerProvider);
  }

  @Override
  public void injectMembers(ComposerFragment instance) {
    // Each get() runs at injection time, so a provider that builds its value lazily does so here;
    // a throwing provider leaves every later field unset.
    injectMCacheManager(instance, mCacheManagerProvider.get());
    injectMDataSetManager(instance, mDataSetManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMPgpManager(instance, mPgpManagerProvider.get());
    injectMContactManager(instance, mContactManagerProvider.get());
  }

  public static void injectMCacheManager(ComposerFragment instance, CacheManager mCacheManager) {
    instance.mCacheManager = mCacheManager;
  }

  public static void injectMDataSetManager(ComposerFragment instance,
      DataSetManager mDataSetManager) {
    instance.mDataSetManager = mDataSetManager;
  }

  public static void injectMAccountManager(ComposerFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  /**
   * Like the other setters, this overwrites the field unconditionally, including with null, and
   * can be called on its own to replace just the PGP manager.
   */
  public static void injectMPgpManager(ComposerFragment instance, PgpManager mPgpManager) {
    instance.mPgpManager = mPgpManager;
  }

  public static void injectMContactManager(ComposerFragment instance,
      ContactManager mContactManager) {
    instance.mContactManager = mContactManager;
  }
}
