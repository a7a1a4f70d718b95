/*
 * Runtime-retained injection scope: bindings marked with it are reused within a component carrying
 * it.
 */
package com.zalvono.dsmail.injection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentScope {
}
