/*
 * Supplies the EOS variant's recommend-field styling: its own drawable background, one color
 * resource shared by all three text roles, and no elevation. It also carries a login button color
 * that the caller passes in as a resolved color int, not a resource ID.
 */
package com.zalvono.sylibx.login.ui.constant

import androidx.annotation.ColorInt
import com.zalvono.sylibx.login.ui.R

class EosLoginPortalUiConstant(@ColorInt val loginButtonBackgroundColor: Int) :
    ILoginPortalUiConstant {

    override val recommendButtonBackground: Int
        get() = R.drawable.btn_eos_login_fields
    override val recommendButtonElevation: Nothing? = null // No elevation
    override val recommendAccountTextColor: Int
        get() = R.color.LC1
    override val recommendAddressTextColor: Int
        get() = R.color.LC1
    override val recommendHttpTextColor: Int
        get() = R.color.LC1
}
