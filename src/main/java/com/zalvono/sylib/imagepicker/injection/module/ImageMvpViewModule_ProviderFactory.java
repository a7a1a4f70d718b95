/*
 * Wraps ImageMvpViewModule.provider as a Factory. get() pulls an ImagePresenter from the given
 * Provider, passes it to the module and rejects a null result. The static proxyProvider calls the
 * module directly with no null check, so callers such as DaggerFragmentComponent do their own
 * check.
 */
package com.zalvono.sylib.imagepicker.injection.module;

import com.zalvono.sylib.imagepicker.contract.ImageContract;
import com.zalvono.sylib.imagepicker.presenter.ImagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ImageMvpViewModule_ProviderFactory
    implements Factory<ImageContract.Presenter> {
  private final ImageMvpViewModule module;

  /**
   * Queried once on each get() call, so whether presenters are shared between calls depends on
   * what this provider returns.
   */
  private final Provider<ImagePresenter> presenterProvider;

  public ImageMvpViewModule_ProviderFactory(
      ImageMvpViewModule module, Provider<ImagePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ImageContract.Presenter get() {
    return Preconditions.checkNotNull(
        module.provider(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageContract.Presenter> create(
      ImageMvpViewModule module, Provider<ImagePresenter> presenterProvider) {
    return new ImageMvpViewModule_ProviderFactory(module, presenterProvider);
  }

  /** Proxies {@link ImageMvpViewModule#provider(ImagePresenter)}. */
  public static ImageContract.Presenter proxyProvider(
      ImageMvpViewModule instance, ImagePresenter presenter) {
    return instance.provider(presenter);
  }
}
