/*
 * Fills the four fields of an already built BaseLoginHelper from Dagger providers. The static
 * setters write the fields directly and are also reused by BaseLoginHelper_Factory and by the
 * LoginHelper factory and injector. Because they assign the fields from another class in the same
 * package, those fields cannot be private.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseLoginHelper_MembersInjector implements MembersInjector<BaseLoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public BaseLoginHelper_MembersInjector(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<BaseLoginHelper> create(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new BaseLoginHelper_MembersInjector(mContextProvider, mActivityProvider, mLoginManagerProvider, mAccountManagerProvider);
  }

  /**
   * Assigns the fields in a fixed order: context, activity, login manager, account manager. Each
   * provider is queried once per call.
   */
  @Override
  public void injectMembers(BaseLoginHelper instance) {
    injectMContext(instance, mContextProvider.get());
    injectMActivity(instance, mActivityProvider.get());
    injectMLoginManager(instance, mLoginManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check; whatever the provider returns is stored as is.
   */
  public static void injectMContext(BaseLoginHelper instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMActivity(BaseLoginHelper instance, FragmentActivity mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMLoginManager(BaseLoginHelper instance, LoginManager mLoginManager) {
    instance.mLoginManager = mLoginManager;
  }

  public static void injectMAccountManager(BaseLoginHelper instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
