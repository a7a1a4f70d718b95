/*
 * Fills the four dependency fields of an ActionHelper that already exists, taking one value from
 * each provider in the order context, activity, cache manager, mailbox manager. The static inject
 * methods write the fields directly and are also called by ActionHelper_Factory, so building a new
 * helper and injecting an existing one set the fields the same way; this needs those fields to be
 * visible from this package.
 */
package com.zalvono.dsmail.model.action;

import android.app.Activity;
import android.content.Context;

import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActionHelper_MembersInjector implements MembersInjector<ActionHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  public ActionHelper_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
  }

  public static MembersInjector<ActionHelper> create(Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider, Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider) {
    return new ActionHelper_MembersInjector(mContextProvider, mActivityProvider, mCacheManagerProvider, mMailboxManagerProvider);
  }

  /**
   * Each call fetches fresh values from the providers and overwrites whatever the fields held.
   */
  @Override
  public void injectMembers(ActionHelper instance) {
    injectMContext(instance, mContextProvider.get());
    injectMActivity(instance, mActivityProvider.get());
    injectMCacheManager(instance, mCacheManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
  }

  /**
   * Plain field write with no checks; a null argument is stored as is.
   */
  public static void injectMContext(ActionHelper instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMActivity(ActionHelper instance, Activity mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMCacheManager(ActionHelper instance, CacheManager mCacheManager) {
    instance.mCacheManager = mCacheManager;
  }

  public static void injectMMailboxManager(ActionHelper instance, MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }
}
