/*
 * Runtime-retained injection qualifier that tells bindings marked with it apart from others.
 */
package com.zalvono.dsmail.injection.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityContext {
}
