/*
 * Runtime-retained Dagger scope placed on both WorkComponent and UserWorkComponent, tying scoped
 * bindings to one component instance.
 */
package com.zalvono.dsmail.injection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkScope {
}
