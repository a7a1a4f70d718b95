/*
 * Work-scoped subcomponent using UserWorkModule; its one method fills the injected fields of an
 * InitializationWork instance.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.UserWorkModule;
import com.zalvono.dsmail.injection.scope.WorkScope;
import com.zalvono.dsmail.model.work.InitializationWork;

import dagger.Subcomponent;

@WorkScope
@Subcomponent(modules = {UserWorkModule.class})
public interface UserWorkComponent {
    void inject(InitializationWork work);
}
