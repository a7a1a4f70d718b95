/*
 * Creates PgpManager instances for Dagger. get() builds one with the no-argument constructor, then
 * fills its five injected fields from the providers through PgpManager_MembersInjector's static
 * setters, in the same order as injectMembers. Each get() call returns a new instance and takes a
 * value from every provider, so sharing of dependencies is decided by the providers, not here.
 */
package com.zalvono.dsmail.model.pgp;

import android.content.Context;

import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PgpManager_Factory implements Factory<PgpManager> {
  private final Provider<PgpHistoryAccessManager> mPgpHistoryAccessManagerProvider;

  private final Provider<PgpKeyManager> mPgpKeyManagerProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PgpProcessor> mPgpProcessorProvider;

  private final Provider<PgpProcessorConfig> mPgpProcessorConfigProvider;

  public PgpManager_Factory(
      Provider<PgpHistoryAccessManager> mPgpHistoryAccessManagerProvider,
      Provider<PgpKeyManager> mPgpKeyManagerProvider,
      Provider<Context> mContextProvider,
      Provider<PgpProcessor> mPgpProcessorProvider,
      Provider<PgpProcessorConfig> mPgpProcessorConfigProvider) {
    this.mPgpHistoryAccessManagerProvider = mPgpHistoryAccessManagerProvider;
    this.mPgpKeyManagerProvider = mPgpKeyManagerProvider;
    this.mContextProvider = mContextProvider;
    this.mPgpProcessorProvider = mPgpProcessorProvider;
    this.mPgpProcessorConfigProvider = mPgpProcessorConfigProvider;
  }

  /**
   * Fields are set after construction because they are injected fields, not constructor
   * parameters; leaving out a setter call would leave that field null.
   */
  @Override
  public PgpManager get() {
    PgpManager instance = newInstance();
    PgpManager_MembersInjector.injectMPgpHistoryAccessManager(
        instance, mPgpHistoryAccessManagerProvider.get());
    PgpManager_MembersInjector.injectMPgpKeyManager(instance, mPgpKeyManagerProvider.get());
    PgpManager_MembersInjector.injectMContext(instance, mContextProvider.get());
    PgpManager_MembersInjector.injectMPgpProcessor(instance, mPgpProcessorProvider.get());
    PgpManager_MembersInjector.injectMPgpProcessorConfig(
        instance, mPgpProcessorConfigProvider.get());
    return instance;
  }

  public static PgpManager_Factory create(
      Provider<PgpHistoryAccessManager> mPgpHistoryAccessManagerProvider,
      Provider<PgpKeyManager> mPgpKeyManagerProvider,
      Provider<Context> mContextProvider,
      Provider<PgpProcessor> mPgpProcessorProvider,
      Provider<PgpProcessorConfig> mPgpProcessorConfigProvider) {
    return new PgpManager_Factory(
        mPgpHistoryAccessManagerProvider,
        mPgpKeyManagerProvider,
        mContextProvider,
        mPgpProcessorProvider,
        mPgpProcessorConfigProvider);
  }

  /**
   * Plain construction without injection, for callers that inject the fields separately.
   */
  public static PgpManager newInstance() {
    return new PgpManager();
  }
}
