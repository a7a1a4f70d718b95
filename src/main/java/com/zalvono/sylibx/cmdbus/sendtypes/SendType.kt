package com.zalvono.sylibx.cmdbus.sendtypes

import android.content.pm.ProviderInfo

/**
 * Which of the matching providers a CmdBus call goes to. [filterOutSelf] leaves out this app's
 * own provider before the choice is made.
 */
sealed class SendType(val filterOutSelf: Boolean) {

    /** The first matching provider of another app. */
    object One : SendType(true)

    /** One provider of another app, picked at random on each call. */
    object RandomOne : SendType(true)

    /** Every matching provider of the other apps. */
    object All : SendType(true)

    /** Every matching provider, this app's own included. */
    object AllApps : SendType(false)

    /** The providers that [accept] keeps. */
    abstract class Pick(filterOutSelf: Boolean = true) : SendType(filterOutSelf) {
        abstract fun accept(provider: ProviderInfo): Boolean
    }
}
