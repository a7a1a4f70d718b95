/*
 * Declares the Dagger graph that fills the fields of the listed activities, with one inject
 * overload per activity class. Objects come from ActivityModule and from whatever
 * TopManagerComponent exposes through its provision methods. The builder must receive the current
 * activity and that parent component before build().
 */
package com.zalvono.dsmail.injection.component;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.activities.AllConnectionActivity;
import com.zalvono.dsmail.activities.AppLoginActivity;
import com.zalvono.dsmail.activities.CertificateManageActivity;
import com.zalvono.dsmail.activities.ComposerActivity;
import com.zalvono.dsmail.activities.HistoryLoginActivity;
import com.zalvono.dsmail.activities.LoginActivity;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.NewConnectionActivity;
import com.zalvono.dsmail.activities.NotificationLaunchActivity;
import com.zalvono.dsmail.activities.ProfileActivity;
import com.zalvono.dsmail.activities.SplashActivity;
import com.zalvono.dsmail.injection.module.ActivityModule;
import com.zalvono.dsmail.injection.scope.ActivityScope;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Bindings marked with ActivityScope are created once per built instance of this component, not
 * once per app.
 */
@ActivityScope
@Component(
        dependencies = {TopManagerComponent.class},
        modules = {ActivityModule.class}
)
public interface ActivityComponent {

    void inject(LoginPortalActivity activity);

    void inject(AppLoginActivity activity);

    void inject(SplashActivity activity);

    void inject(ComposerActivity activity);

    void inject(NotificationLaunchActivity activity);

    void inject(AllConnectionActivity activity);

    void inject(CertificateManageActivity activity);

    void inject(ProfileActivity activity);

    void inject(LoginActivity activity);

    void inject(HistoryLoginActivity activity);

    void inject(NewConnectionActivity activity);

    @Component.Builder
    interface Builder {

        /**
         * The passed activity becomes the FragmentActivity binding, so modules and injected
         * classes can ask for it without a provider method.
         */
        @BindsInstance
        ActivityComponent.Builder activity(FragmentActivity activity);

        /**
         * This is required: Dagger's build() fails if the parent component was never set.
         */
        ActivityComponent.Builder topManagerComponent(TopManagerComponent component);

        ActivityComponent build();
    }
}
