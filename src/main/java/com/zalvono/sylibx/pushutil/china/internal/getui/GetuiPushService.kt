/*
 * Declares an app-local subclass of the Getui push service with no added behavior.
 */
package com.zalvono.sylibx.pushutil.china.internal.getui

import com.igexin.sdk.PushService

internal class GetuiPushService : PushService()
