/*
 * Manager-scoped Dagger component that takes bindings from TopManagerComponent, adds
 * ManagerModule, and exposes no methods.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.ManagerModule;
import com.zalvono.dsmail.injection.scope.ManagerScope;

import dagger.Component;

@ManagerScope
@Component(dependencies = TopManagerComponent.class, modules = {ManagerModule.class})
public interface ManagerComponent {
}
