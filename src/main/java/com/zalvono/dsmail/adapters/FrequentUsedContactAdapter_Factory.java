/*
 * Builds a FrequentUsedContactAdapter on each get() by resolving a ContactManager from the held
 * Provider and handing it to newInstance. create wraps a provider. newInstance lets a caller pass
 * a ContactManager directly, without any provider.
 */
package com.zalvono.dsmail.adapters;

import com.zalvono.dsmail.model.contact.ContactManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FrequentUsedContactAdapter_Factory implements Factory<FrequentUsedContactAdapter> {
  private final Provider<ContactManager> contactManagerProvider;

  public FrequentUsedContactAdapter_Factory(Provider<ContactManager> contactManagerProvider) {
    this.contactManagerProvider = contactManagerProvider;
  }

  @Override
  public FrequentUsedContactAdapter get() {
    // No adapter is cached, so every get() builds a new one and asks the provider again for its
    // ContactManager.
    return newInstance(contactManagerProvider.get());
  }

  public static FrequentUsedContactAdapter_Factory create(
      Provider<ContactManager> contactManagerProvider) {
    return new FrequentUsedContactAdapter_Factory(contactManagerProvider);
  }

  public static FrequentUsedContactAdapter newInstance(ContactManager contactManager) {
    return new FrequentUsedContactAdapter(contactManager);
  }
}
