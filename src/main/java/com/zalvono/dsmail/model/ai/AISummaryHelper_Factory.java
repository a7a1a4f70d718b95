/*
 * Builds AISummaryHelper objects by constructing one with no arguments and then setting its
 * context and PgpManager through AISummaryHelper_MembersInjector's static setters, with each value
 * fetched from its provider on every get call.
 */
package com.zalvono.dsmail.model.ai;

import android.content.Context;

import com.zalvono.dsmail.model.pgp.PgpManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AISummaryHelper_Factory implements Factory<AISummaryHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<PgpManager> pgpManagerProvider;

  public AISummaryHelper_Factory(Provider<Context> contextProvider,
      Provider<PgpManager> pgpManagerProvider) {
    this.contextProvider = contextProvider;
    this.pgpManagerProvider = pgpManagerProvider;
  }

  @Override
  public AISummaryHelper get() {
    AISummaryHelper instance = newInstance();
    AISummaryHelper_MembersInjector.injectContext(instance, contextProvider.get());
    AISummaryHelper_MembersInjector.injectPgpManager(instance, pgpManagerProvider.get());
    return instance;
  }

  public static AISummaryHelper_Factory create(Provider<Context> contextProvider,
      Provider<PgpManager> pgpManagerProvider) {
    return new AISummaryHelper_Factory(contextProvider, pgpManagerProvider);
  }

  /**
   * The returned object has no context or PgpManager until they are injected.
   */
  public static AISummaryHelper newInstance() {
    return new AISummaryHelper();
  }
}
