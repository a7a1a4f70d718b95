/*
 * Declares the resource IDs that a login portal variant must supply to style its recommend fields.
 * Elevation is nullable so that a variant can supply none.
 */
package com.zalvono.sylibx.login.ui.constant

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

interface ILoginPortalUiConstant : IUiConstant {

    @get:DrawableRes
    val recommendButtonBackground: Int

    @get:DimenRes
    val recommendButtonElevation: Int?

    @get:ColorRes
    val recommendAccountTextColor: Int

    @get:ColorRes
    val recommendAddressTextColor: Int

    @get:ColorRes
    val recommendHttpTextColor: Int
}
