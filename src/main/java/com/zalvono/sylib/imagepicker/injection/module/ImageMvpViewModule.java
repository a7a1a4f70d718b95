/*
 * Binds the ImageContract.Presenter interface to ImagePresenter by returning, unchanged, the
 * presenter it is given.
 */
package com.zalvono.sylib.imagepicker.injection.module;

import com.zalvono.sylib.imagepicker.contract.ImageContract;
import com.zalvono.sylib.imagepicker.presenter.ImagePresenter;

import dagger.Provides;

@dagger.Module
public class ImageMvpViewModule {
    @Provides
    ImageContract.Presenter provider(ImagePresenter presenter) {
        return presenter;
    }
}
