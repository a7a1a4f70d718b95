/*
 * Work-scoped component that draws bindings from ApplicationComponent and TopManagerComponent and
 * adds WorkModule; both dependencies must be supplied when it is built.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.WorkModule;
import com.zalvono.dsmail.injection.scope.WorkScope;

import dagger.Component;

@WorkScope
@Component(dependencies = {ApplicationComponent.class, TopManagerComponent.class},
        modules = {WorkModule.class})
public interface WorkComponent {
}
