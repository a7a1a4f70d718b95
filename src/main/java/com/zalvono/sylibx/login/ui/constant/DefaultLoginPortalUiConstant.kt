/*
 * Supplies the standard login portal's recommend-field styling as fixed resource IDs: a drawable
 * background, a dimension for button elevation, and color resources for the account, address and
 * HTTP text.
 */
package com.zalvono.sylibx.login.ui.constant

import com.zalvono.sylibx.login.ui.R

class DefaultLoginPortalUiConstant : ILoginPortalUiConstant {
    override val recommendButtonBackground: Int
        get() = R.drawable.btn_login_fields
    override val recommendButtonElevation: Int
        get() = R.dimen.syno__login_portal_default_button_elevation
    override val recommendAccountTextColor: Int
        get() = R.color.colorC1
    override val recommendAddressTextColor: Int
        get() = R.color.colorC1
    override val recommendHttpTextColor: Int
        get() = R.color.syLoginPortalFieldHttpColor
}
