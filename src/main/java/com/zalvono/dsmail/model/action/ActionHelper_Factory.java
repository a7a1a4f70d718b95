/*
 * Builds ActionHelper objects. get constructs one with the no-argument constructor, then pulls a
 * context, activity, cache manager and mailbox manager from their providers and writes each into
 * the new object through ActionHelper_MembersInjector's static setters. Every get call asks each
 * provider again, so whether dependencies are shared between helpers depends on those providers.
 */
package com.zalvono.dsmail.model.action;

import android.app.Activity;
import android.content.Context;

import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActionHelper_Factory implements Factory<ActionHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  public ActionHelper_Factory(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
  }

  @Override
  public ActionHelper get() {
    // Fields are set only after construction, so ActionHelper's constructor cannot rely on them.
    ActionHelper instance = newInstance();
    ActionHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    ActionHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    ActionHelper_MembersInjector.injectMCacheManager(instance, mCacheManagerProvider.get());
    ActionHelper_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    return instance;
  }

  public static ActionHelper_Factory create(Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider, Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider) {
    return new ActionHelper_Factory(mContextProvider, mActivityProvider, mCacheManagerProvider, mMailboxManagerProvider);
  }

  /**
   * Returns an object with none of the four fields set; they must be injected before use.
   */
  public static ActionHelper newInstance() {
    return new ActionHelper();
  }
}
