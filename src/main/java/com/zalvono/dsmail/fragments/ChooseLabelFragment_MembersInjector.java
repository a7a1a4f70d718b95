/*
 * Sets the labelManager field of a ChooseLabelFragment from a provider. The Callbacks type
 * parameter is only carried through to match the fragment's own, so one injector class serves
 * fragments of any callbacks type; injectMembers fetches a manager and writes it through the
 * static setter.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.LabelManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseLabelFragment_MembersInjector<Callbacks> implements MembersInjector<ChooseLabelFragment<Callbacks>> {
  private final Provider<LabelManager> labelManagerProvider;

  public ChooseLabelFragment_MembersInjector(Provider<LabelManager> labelManagerProvider) {
    this.labelManagerProvider = labelManagerProvider;
  }

  public static <Callbacks> MembersInjector<ChooseLabelFragment<Callbacks>> create(
      Provider<LabelManager> labelManagerProvider) {
    return new ChooseLabelFragment_MembersInjector<Callbacks>(labelManagerProvider);
  }

  @Override
  public void injectMembers(ChooseLabelFragment<Callbacks> instance) {
    injectLabelManager(instance, labelManagerProvider.get());
  }

  public static <Callbacks> void injectLabelManager(ChooseLabelFragment<Callbacks> instance,
      LabelManager labelManager) {
    instance.labelManager = labelManager;
  }
}
