/*
 * Unwraps a nullable value, throwing RuntimeException when it is null.
 */
package com.zalvono.sylibx.inappupdate.common.ext

inline fun <T : Any> T?.require(): T = this ?: throw RuntimeException("expected not null")
