/*
 * Fills the slideMenuConfigManager field of a SlideMenuItemProvider that already exists. It does
 * this either from a held provider, through injectMembers, or from a given value, through the
 * static injectSlideMenuConfigManager, which the factory in this package also calls.
 */
package com.zalvono.dsmail.adapters.viewItem;

import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SlideMenuItemProvider_MembersInjector implements MembersInjector<SlideMenuItemProvider> {
  private final Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider;

  public SlideMenuItemProvider_MembersInjector(
      Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider) {
    this.slideMenuConfigManagerProvider = slideMenuConfigManagerProvider;
  }

  public static MembersInjector<SlideMenuItemProvider> create(
      Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider) {
    return new SlideMenuItemProvider_MembersInjector(slideMenuConfigManagerProvider);
  }

  @Override
  public void injectMembers(SlideMenuItemProvider instance) {
    injectSlideMenuConfigManager(instance, slideMenuConfigManagerProvider.get());
  }

  public static void injectSlideMenuConfigManager(SlideMenuItemProvider instance,
      SlideMenuConfigManager slideMenuConfigManager) {
    // Writes the field directly, so the field must stay visible to this package. Any value already
    // in the field is overwritten.
    instance.slideMenuConfigManager = slideMenuConfigManager;
  }
}
