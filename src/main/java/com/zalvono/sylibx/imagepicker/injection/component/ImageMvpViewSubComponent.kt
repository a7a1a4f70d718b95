/*
 * Dagger subcomponent created from FragmentComponent; it adds ImageMvpViewModule's presenter
 * binding, inherits the parent's Fragment and Context bindings, and injects both image fragments.
 */
package com.zalvono.sylibx.imagepicker.injection.component

import com.zalvono.sylibx.imagepicker.fragment.BigImageFragment
import com.zalvono.sylibx.imagepicker.fragment.ImageGridFragment
import com.zalvono.sylibx.imagepicker.injection.module.ImageMvpViewModule
import dagger.Subcomponent

@Subcomponent(modules = [ImageMvpViewModule::class])
interface ImageMvpViewSubComponent {
    @Subcomponent.Builder
    interface Builder {
        fun build(): ImageMvpViewSubComponent
    }
    fun inject(imageGridFragment: ImageGridFragment)
    fun inject(bigImageFragment: BigImageFragment)
}
