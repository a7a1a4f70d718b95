/*
 * Declares a Dagger component for three fragments. It is built from the fragment itself and from
 * the ActivityComponent it depends on, and it reaches that parent only through methods the parent
 * exposes.
 */
package com.zalvono.dsmail.injection.component;

import androidx.fragment.app.Fragment;

import com.zalvono.dsmail.fragments.ManageSwipeActionFragment;
import com.zalvono.dsmail.fragments.NotificationMethodFragment;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.injection.module.FragmentModule;
import com.zalvono.dsmail.injection.scope.FragmentScope;

import dagger.BindsInstance;
import dagger.Component;

@FragmentScope
@Component(
        dependencies = {ActivityComponent.class},
        modules = {FragmentModule.class}
)
public interface FragmentComponent {

    void inject(ShowImageFragment fragment);

    void inject(ManageSwipeActionFragment fragment);

    void inject(NotificationMethodFragment fragment);

    @Component.Builder
    interface Builder {

        /**
         * The passed fragment becomes the Fragment binding, which FragmentModule turns into the
         * fragment's Context.
         */
        @BindsInstance
        FragmentComponent.Builder fragment(Fragment fragment);

        FragmentComponent.Builder activityComponent(ActivityComponent component);

        FragmentComponent build();
    }
}
