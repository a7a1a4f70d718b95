/*
 * Fragment-scoped subcomponent built from UserActivityModule that fills injected fields of
 * MainActivity and SettingsActivity and hands out a WorkEnvironment.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.SettingsActivity;
import com.zalvono.dsmail.injection.module.UserActivityModule;
import com.zalvono.dsmail.injection.scope.FragmentScope;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = {UserActivityModule.class})
public interface UserActivityComponent {
    void inject(MainActivity activity);
    void inject(SettingsActivity activity);

    // Lets callers fetch the WorkEnvironment binding directly, without a member-injection target.
    WorkEnvironment workEnvironment();
}
