/*
 * Binds the injectable ImagePresenter to the ImageContract.Presenter interface, so fragments
 * asking for the contract type receive an ImagePresenter.
 */
package com.zalvono.sylibx.imagepicker.injection.module

import com.zalvono.sylibx.imagepicker.contract.ImageContract
import com.zalvono.sylibx.imagepicker.presenter.ImagePresenter
import dagger.Module
import dagger.Provides

@Module
class ImageMvpViewModule {
    @Provides
    fun provider(presenter: ImagePresenter): ImageContract.Presenter<ImageContract.View> {
        return presenter
    }
}
