/*
 * Supplies MailPlusServerInfoManager by calling TopManagerModule.provideMailPlusServerInfoManager.
 * Every get calls the module method again, and the static helper rejects a null result.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideMailPlusServerInfoManagerFactory implements Factory<MailPlusServerInfoManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideMailPlusServerInfoManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public MailPlusServerInfoManager get() {
    return provideMailPlusServerInfoManager(module);
  }

  public static TopManagerModule_ProvideMailPlusServerInfoManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideMailPlusServerInfoManagerFactory(module);
  }

  public static MailPlusServerInfoManager provideMailPlusServerInfoManager(TopManagerModule instance) {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // get never yields null.
    return Preconditions.checkNotNull(instance.provideMailPlusServerInfoManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
