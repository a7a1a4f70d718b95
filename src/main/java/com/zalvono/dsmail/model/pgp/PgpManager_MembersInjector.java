/*
 * Injects PgpManager's five dependencies into its package-private fields, either all together
 * through injectMembers using the stored providers, or one at a time through the static setters
 * that PgpManager_Factory calls after building an instance.
 */
package com.zalvono.dsmail.model.pgp;

import android.content.Context;

import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PgpManager_MembersInjector implements MembersInjector<PgpManager> {
  private final Provider<PgpHistoryAccessManager> mPgpHistoryAccessManagerProvider;

  private final Provider<PgpKeyManager> mPgpKeyManagerProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PgpProcessor> mPgpProcessorProvider;

  private final Provider<PgpProcessorConfig> mPgpProcessorConfigProvider;

  /**
   * Providers are only stored here; no dependency is obtained until injectMembers runs.
   */
  public PgpManager_MembersInjector(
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

  public static MembersInjector<PgpManager> create(
      Provider<PgpHistoryAccessManager> mPgpHistoryAccessManagerProvider,
      Provider<PgpKeyManager> mPgpKeyManagerProvider,
      Provider<Context> mContextProvider,
      Provider<PgpProcessor> mPgpProcessorProvider,
      Provider<PgpProcessorConfig> mPgpProcessorConfigProvider) {
    return new PgpManager_MembersInjector(
        mPgpHistoryAccessManagerProvider,
        mPgpKeyManagerProvider,
        mContextProvider,
        mPgpProcessorProvider,
        mPgpProcessorConfigProvider);
  }

  /**
   * Takes one value from each provider on every call, so injecting the same instance twice can
   * assign different objects when a provider returns new ones.
   */
  @Override
  public void injectMembers(PgpManager instance) {
    injectMPgpHistoryAccessManager(instance, mPgpHistoryAccessManagerProvider.get());
    injectMPgpKeyManager(instance, mPgpKeyManagerProvider.get());
    injectMContext(instance, mContextProvider.get());
    injectMPgpProcessor(instance, mPgpProcessorProvider.get());
    injectMPgpProcessorConfig(instance, mPgpProcessorConfigProvider.get());
  }

  /**
   * Each setter assigns the field directly, replacing any value already set, and works only from
   * this package because the fields are package-private.
   */
  public static void injectMPgpHistoryAccessManager(
      PgpManager instance, PgpHistoryAccessManager mPgpHistoryAccessManager) {
    instance.mPgpHistoryAccessManager = mPgpHistoryAccessManager;
  }

  public static void injectMPgpKeyManager(PgpManager instance, PgpKeyManager mPgpKeyManager) {
    instance.mPgpKeyManager = mPgpKeyManager;
  }

  /**
   * The qualifier marks this setter as taking the application Context, matching the qualifier on
   * PgpManager's field.
   */
  @ApplicationContext
  public static void injectMContext(PgpManager instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMPgpProcessor(PgpManager instance, PgpProcessor mPgpProcessor) {
    instance.mPgpProcessor = mPgpProcessor;
  }

  public static void injectMPgpProcessorConfig(
      PgpManager instance, PgpProcessorConfig mPgpProcessorConfig) {
    instance.mPgpProcessorConfig = mPgpProcessorConfig;
  }
}
