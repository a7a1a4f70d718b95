/*
 * Launch action for an intent that asks for no special screen.
 */
package com.zalvono.dsmail

object IntentActionNone : IntentLaunchAction
