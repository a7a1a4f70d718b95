package com.zalvono.sylibx.cmdbus.internal.annotations

/**
 * Marks what may only be used after CmdBus.init().
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class RequireInit
