/*
 * Sets the two fields of a SingleMessageViewFragment, a DataSetManager and an ActionHelper, from
 * providers held since construction. Unlike the other fragment injectors, its fields and setters
 * have no m prefix, so the setters are named injectDataSetManager and injectActionHelper.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SingleMessageViewFragment_MembersInjector implements MembersInjector<SingleMessageViewFragment> {
  private final Provider<DataSetManager> dataSetManagerProvider;

  private final Provider<ActionHelper> actionHelperProvider;

  /**
   * Stores both providers without calling them, so no dependency is resolved until injectMembers.
   */
  public SingleMessageViewFragment_MembersInjector(
      Provider<DataSetManager> dataSetManagerProvider, Provider<ActionHelper> actionHelperProvider) {
    this.dataSetManagerProvider = dataSetManagerProvider;
    this.actionHelperProvider = actionHelperProvider;
  }

  public static MembersInjector<SingleMessageViewFragment> create(
      Provider<DataSetManager> dataSetManagerProvider, Provider<ActionHelper> actionHelperProvider) {
    return new SingleMessageViewFragment_MembersInjector(dataSetManagerProvider, actionHelperProvider);
  }

  /**
   * Sets DataSetManager before ActionHelper. A provider that throws stops injection partway
   * through, and a second call replaces both fields with new provider results.
   */
  @Override
  public void injectMembers(SingleMessageViewFragment instance) {
    injectDataSetManager(instance, dataSetManagerProvider.get());
    injectActionHelper(instance, actionHelperProvider.get());
  }

  /**
   * Public and static, so code outside this injector can set the field. It stores the argument
   * unchanged, null included.
   */
  public static void injectDataSetManager(SingleMessageViewFragment instance,
      DataSetManager dataSetManager) {
    instance.dataSetManager = dataSetManager;
  }

  public static void injectActionHelper(SingleMessageViewFragment instance,
      ActionHelper actionHelper) {
    instance.actionHelper = actionHelper;
  }
}
