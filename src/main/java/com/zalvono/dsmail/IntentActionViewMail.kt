/*
 * Launch action that asks to open the mail view.
 */
package com.zalvono.dsmail

object IntentActionViewMail : IntentLaunchAction
