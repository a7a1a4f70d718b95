/*
 * Sets the context and PgpManager fields of an existing AISummaryHelper from two providers,
 * context first. The static inject methods write the fields directly and are shared with
 * AISummaryHelper_Factory, so injecting an existing object and building a new one set the same
 * fields.
 */
package com.zalvono.dsmail.model.ai;

import android.content.Context;

import com.zalvono.dsmail.model.pgp.PgpManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AISummaryHelper_MembersInjector implements MembersInjector<AISummaryHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<PgpManager> pgpManagerProvider;

  public AISummaryHelper_MembersInjector(Provider<Context> contextProvider,
      Provider<PgpManager> pgpManagerProvider) {
    this.contextProvider = contextProvider;
    this.pgpManagerProvider = pgpManagerProvider;
  }

  public static MembersInjector<AISummaryHelper> create(Provider<Context> contextProvider,
      Provider<PgpManager> pgpManagerProvider) {
    return new AISummaryHelper_MembersInjector(contextProvider, pgpManagerProvider);
  }

  /**
   * Repeated calls overwrite both fields with fresh provider values.
   */
  @Override
  public void injectMembers(AISummaryHelper instance) {
    injectContext(instance, contextProvider.get());
    injectPgpManager(instance, pgpManagerProvider.get());
  }

  public static void injectContext(AISummaryHelper instance, Context context) {
    instance.context = context;
  }

  public static void injectPgpManager(AISummaryHelper instance, PgpManager pgpManager) {
    instance.pgpManager = pgpManager;
  }
}
