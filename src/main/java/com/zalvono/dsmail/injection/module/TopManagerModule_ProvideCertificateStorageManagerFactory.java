/*
 * Adapts TopManagerModule.provideCertificateStorageManager to a Factory that holds just the
 * module; get() forwards to the static method.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideCertificateStorageManagerFactory
    implements Factory<CertificateStorageManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideCertificateStorageManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public CertificateStorageManager get() {
    // Each call runs CertificateStorageManager.getInstance with the module's application context;
    // this factory adds no caching of its own.
    return provideCertificateStorageManager(module);
  }

  public static TopManagerModule_ProvideCertificateStorageManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideCertificateStorageManagerFactory(module);
  }

  public static CertificateStorageManager provideCertificateStorageManager(
      TopManagerModule instance) {
    // A null from getInstance surfaces here as a NullPointerException rather than an injected
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideCertificateStorageManager());
  }
}
