/*
 * Sets the contactManager and appStateManager fields of a ContactBrowsingFragment from two
 * providers. injectMembers fetches the contact manager first and the app state manager second,
 * writing each through its own static setter, which assigns the field directly.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactBrowsingFragment_MembersInjector implements MembersInjector<ContactBrowsingFragment> {
  private final Provider<ContactManager> contactManagerProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  public ContactBrowsingFragment_MembersInjector(
      Provider<ContactManager> contactManagerProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    this.contactManagerProvider = contactManagerProvider;
    this.appStateManagerProvider = appStateManagerProvider;
  }

  public static MembersInjector<ContactBrowsingFragment> create(
      Provider<ContactManager> contactManagerProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    return new ContactBrowsingFragment_MembersInjector(contactManagerProvider, appStateManagerProvider);
  }

  @Override
  public void injectMembers(ContactBrowsingFragment instance) {
    // If the contact provider throws, appStateManager is never requested and its field keeps its
    // previous value.
    injectContactManager(instance, contactManagerProvider.get());
    injectAppStateManager(instance, appStateManagerProvider.get());
  }

  public static void injectContactManager(ContactBrowsingFragment instance,
      ContactManager contactManager) {
    instance.contactManager = contactManager;
  }

  /**
   * Can be used alone to replace only the app state manager without touching the contact manager.
   */
  public static void injectAppStateManager(ContactBrowsingFragment instance,
      AppStateManager appStateManager) {
    instance.appStateManager = appStateManager;
  }
}
