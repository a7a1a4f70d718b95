/*
 * Fills the eight dependency fields of a ContactProfileFragment from eight providers held since
 * construction. create and the constructor only store the providers, so nothing is fetched until
 * injectMembers runs. That method calls get on each provider once per call and hands the value to
 * a static setter. Six values go through the static setters of
 * BaseThreadListFragment_MembersInjector and the last two through this class's own setters, so the
 * list members and the contact-specific ones are set in one injection pass.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.contact.SynoContactManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers, not instances, so each injectMembers call asks the providers afresh instead of
 * reusing a value captured at construction.
 */
public final class ContactProfileFragment_MembersInjector implements MembersInjector<ContactProfileFragment> {
  private final Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<ActionHelper> mActionHelperProvider;

  private final Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider;

  private final Provider<SynoContactManager> mSynoContactManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public ContactProfileFragment_MembersInjector(Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider, Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<SynoContactManager> mSynoContactManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mDataModeHelperProvider = mDataModeHelperProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mActionHelperProvider = mActionHelperProvider;
    this.mOpenNextHelperProvider = mOpenNextHelperProvider;
    this.mSynoContactManagerProvider = mSynoContactManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and passes them straight through, so
   * adding a dependency means changing both signatures and this call together.
   */
  public static MembersInjector<ContactProfileFragment> create(
      Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider, Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<SynoContactManager> mSynoContactManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ContactProfileFragment_MembersInjector(mDataModeHelperProvider, mDataSetManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mActionHelperProvider, mOpenNextHelperProvider, mSynoContactManagerProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(ContactProfileFragment instance) {
    // These six values are fetched and assigned before the two contact-profile members. Because
    // each setter is a plain field write, the order only decides the order of the get calls.
    BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, mDataModeHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, mLabelManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, mActionHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, mOpenNextHelperProvider.get());
    // Set with this class's own setters, which write the fields directly; the fields must stay
    // visible in this package for these writes to compile.
    injectMSynoContactManager(instance, mSynoContactManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Public and static, so one field can be set without a full injection pass; a null instance
   * fails with NullPointerException at the write.
   */
  public static void injectMSynoContactManager(ContactProfileFragment instance,
      SynoContactManager mSynoContactManager) {
    instance.mSynoContactManager = mSynoContactManager;
  }

  public static void injectMAccountManager(ContactProfileFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
