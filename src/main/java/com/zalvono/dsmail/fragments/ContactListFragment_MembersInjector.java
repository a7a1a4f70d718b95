/*
 * Sets the contactManager field of a ContactListFragment, typed SynoContactManager rather than the
 * ContactManager that other fragments here receive. injectMembers fetches one manager from the
 * provider per call and assigns it through the static injectContactManager.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.contact.SynoContactManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactListFragment_MembersInjector implements MembersInjector<ContactListFragment> {
  private final Provider<SynoContactManager> contactManagerProvider;

  public ContactListFragment_MembersInjector(
      Provider<SynoContactManager> contactManagerProvider) {
    this.contactManagerProvider = contactManagerProvider;
  }

  public static MembersInjector<ContactListFragment> create(
      Provider<SynoContactManager> contactManagerProvider) {
    return new ContactListFragment_MembersInjector(contactManagerProvider);
  }

  @Override
  public void injectMembers(ContactListFragment instance) {
    injectContactManager(instance, contactManagerProvider.get());
  }

  /**
   * Assigns without checks, so a null argument is stored.
   */
  public static void injectContactManager(ContactListFragment instance,
      SynoContactManager contactManager) {
    instance.contactManager = contactManager;
  }
}
