/*
 * Gives sequential web API works access to dependency-injection components taken from App. The
 * work and user-work components are each built once, on first read, while the application and
 * top-manager components are fetched from App on every read.
 */
package com.zalvono.dsmail.model.work.base

import com.zalvono.dsmail.App
import com.zalvono.dsmail.injection.component.ApplicationComponent
import com.zalvono.dsmail.injection.component.DaggerWorkComponent
import com.zalvono.dsmail.injection.component.TopManagerComponent
import com.zalvono.dsmail.injection.component.UserWorkComponent
import com.zalvono.dsmail.injection.component.WorkComponent
import com.zalvono.dsmail.injection.module.UserWorkModule
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

abstract class BaseSequentialWork<Result> (workEnvironment: WorkEnvironment) : AbstractSequentialWork<Result>(workEnvironment){
    /**
     * Does nothing here, and nothing in this class calls it; subclasses may override it.
     */
    protected open fun setupWorkComponent(){

    }

    /**
     * Built on first read, so App's components must be ready by then; later reads reuse that
     * instance.
     */
    protected val workComponent: WorkComponent by lazy {
        DaggerWorkComponent.builder()
            .applicationComponent(applicationComponent)
            .topManagerComponent(topManagerComponent)
            .build()
    }

    /**
     * Keeps the user component App held at first read, even if App later holds another.
     */
    protected val userWorkComponent: UserWorkComponent by lazy {
        App.getInstance().userComponent.plus(UserWorkModule())
    }

    /**
     * The getter runs on every read, so nothing is cached here.
     */
    protected val applicationComponent: ApplicationComponent
        get() = App.getInstance().applicationComponent

    protected val topManagerComponent: TopManagerComponent
        get() = App.getInstance().topManagerComponent
}
