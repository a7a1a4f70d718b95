/*
 * Runtime-retained Dagger scope placed on ManagerComponent; bindings with this scope are shared
 * within one component instance.
 */
package com.zalvono.dsmail.injection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagerScope {
}
