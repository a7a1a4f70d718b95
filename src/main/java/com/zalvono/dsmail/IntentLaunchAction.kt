/*
 * Sealed type for intent launch actions, so a when over them can be exhaustive.
 */
package com.zalvono.dsmail

sealed interface IntentLaunchAction
