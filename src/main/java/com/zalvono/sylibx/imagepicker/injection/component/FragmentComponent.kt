/*
 * Dagger component built per fragment: the builder binds the Fragment instance, FragmentModule
 * turns it into a Context, and the subcomponent builder extends these bindings to the image
 * fragments.
 */
package com.zalvono.sylibx.imagepicker.injection.component

import androidx.fragment.app.Fragment
import com.zalvono.sylibx.imagepicker.injection.module.FragmentModule
import dagger.BindsInstance
import dagger.Component

@Component(modules = [FragmentModule::class])
interface FragmentComponent {
    @Component.Builder
    interface Builder {
        fun build(): FragmentComponent
        @BindsInstance
        fun fragment(fragment: Fragment): Builder
    }
    fun generateImageMvpViewSubComponentBuilder(): ImageMvpViewSubComponent.Builder
}
