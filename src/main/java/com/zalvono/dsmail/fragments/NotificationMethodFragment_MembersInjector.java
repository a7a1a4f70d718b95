/*
 * Fills the two @Inject fields of a NotificationMethodFragment from providers given at
 * construction. On every call, injectMembers asks each provider for a value, context first, and
 * hands it to a static setter. The setters can also be called on their own to set one field.
 * Because they assign the fields directly, those fields must stay visible to this package.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;

import com.zalvono.dsmail.model.preference.NotificationPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationMethodFragment_MembersInjector implements MembersInjector<NotificationMethodFragment> {
  private final Provider<Context> mContextProvider;

  private final Provider<NotificationPreferenceHelper> mNotificationPreferenceHelperProvider;

  public NotificationMethodFragment_MembersInjector(Provider<Context> mContextProvider,
      Provider<NotificationPreferenceHelper> mNotificationPreferenceHelperProvider) {
    this.mContextProvider = mContextProvider;
    this.mNotificationPreferenceHelperProvider = mNotificationPreferenceHelperProvider;
  }

  public static MembersInjector<NotificationMethodFragment> create(
      Provider<Context> mContextProvider,
      Provider<NotificationPreferenceHelper> mNotificationPreferenceHelperProvider) {
    return new NotificationMethodFragment_MembersInjector(mContextProvider, mNotificationPreferenceHelperProvider);
  }

  @Override
  public void injectMembers(NotificationMethodFragment instance) {
    // get() is called afresh on each injection, so whether the same object is returned depends on
    // the provider's scope.
    injectMContext(instance, mContextProvider.get());
    injectMNotificationPreferenceHelper(instance, mNotificationPreferenceHelperProvider.get());
  }

  public static void injectMContext(NotificationMethodFragment instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMNotificationPreferenceHelper(NotificationMethodFragment instance,
      NotificationPreferenceHelper mNotificationPreferenceHelper) {
    instance.mNotificationPreferenceHelper = mNotificationPreferenceHelper;
  }
}
