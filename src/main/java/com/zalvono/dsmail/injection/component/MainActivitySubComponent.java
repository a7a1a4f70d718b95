/*
 * Declares the subcomponent that injects MainActivity. Unlike ActivityComponent, it lists no
 * dependencies, so it inherits every binding of the parent whose builder method creates it, here
 * UserComponent.
 */
package com.zalvono.dsmail.injection.component;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.injection.module.ActivityModule;
import com.zalvono.dsmail.injection.scope.ActivityScope;

import dagger.BindsInstance;
import dagger.Subcomponent;

@ActivityScope
@Subcomponent(
        modules = {ActivityModule.class}
)
public interface MainActivitySubComponent {

    void inject(MainActivity activity);

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        MainActivitySubComponent.Builder activity(FragmentActivity activity);

        MainActivitySubComponent build();
    }
}
