/*
 * Declares the root component. The Fragment is bound as an instance through the builder,
 * FragmentModule derives Context from it, and the subcomponent builder it hands out serves the
 * image views.
 */
package com.zalvono.sylib.imagepicker.injection.component;

import androidx.fragment.app.Fragment;

import com.zalvono.sylib.imagepicker.injection.module.FragmentModule;

import dagger.BindsInstance;
import dagger.Component;

@Component(modules = FragmentModule.class)
public interface FragmentComponent {
    ImageMvpViewSubComponent.Builder generateImageMvpViewSubComponentBuilder();

    @Component.Builder
    interface Builder {
        @BindsInstance Builder fragment(Fragment fragment);
        FragmentComponent build();
    }
}
