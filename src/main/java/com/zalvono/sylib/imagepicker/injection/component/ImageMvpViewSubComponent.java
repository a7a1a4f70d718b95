/*
 * Declares the child component that fills the injected fields of the two image fragments, using
 * ImageMvpViewModule for the presenter. Its builder takes no arguments because the fragment comes
 * from the parent component.
 */
package com.zalvono.sylib.imagepicker.injection.component;

import com.zalvono.sylib.imagepicker.fragment.BigImageFragment;
import com.zalvono.sylib.imagepicker.fragment.ImageGridFragment;
import com.zalvono.sylib.imagepicker.injection.module.ImageMvpViewModule;

import dagger.Subcomponent;

@Subcomponent(modules = ImageMvpViewModule.class)
public interface ImageMvpViewSubComponent {
    void inject(BigImageFragment fragment);
    void inject(ImageGridFragment fragment);

    @Subcomponent.Builder
    interface Builder {
        ImageMvpViewSubComponent build();
    }
}
