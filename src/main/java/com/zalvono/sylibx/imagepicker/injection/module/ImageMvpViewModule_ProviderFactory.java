/*
 * Turns an ImagePresenter into the presenter typed for ImageContract.View by calling the module's
 * provider method. get() fetches a presenter from its Provider on every call and hands it to the
 * static provider(...). The fragment subcomponent calls that static method directly with a
 * presenter it has just built. In both cases a null from the module throws a NullPointerException
 * with a message.
 */
package com.zalvono.sylibx.imagepicker.injection.module;

import com.zalvono.sylibx.imagepicker.contract.ImageContract;
import com.zalvono.sylibx.imagepicker.presenter.ImagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ImageMvpViewModule_ProviderFactory implements Factory<ImageContract.Presenter<ImageContract.View>> {
  private final ImageMvpViewModule module;

  private final Provider<ImagePresenter> presenterProvider;

  public ImageMvpViewModule_ProviderFactory(ImageMvpViewModule module,
      Provider<ImagePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ImageContract.Presenter<ImageContract.View> get() {
    // No caching here: each call asks the Provider again, and it may return a new ImagePresenter.
    return provider(module, presenterProvider.get());
  }

  public static ImageMvpViewModule_ProviderFactory create(ImageMvpViewModule module,
      Provider<ImagePresenter> presenterProvider) {
    return new ImageMvpViewModule_ProviderFactory(module, presenterProvider);
  }

  public static ImageContract.Presenter<ImageContract.View> provider(ImageMvpViewModule instance,
      ImagePresenter presenter) {
    // The module's result is returned as is when non-null.
    return Preconditions.checkNotNull(instance.provider(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
