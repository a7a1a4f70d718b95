/*
 * Module for ManagerComponent that declares no provider methods, so it contributes no bindings.
 */
package com.zalvono.dsmail.injection.module;

import dagger.Module;

@Module
public class ManagerModule {

}
