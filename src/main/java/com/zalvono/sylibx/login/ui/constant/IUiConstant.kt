package com.zalvono.sylibx.login.ui.constant

/**
 * Common type of the login screens' UI constants, which UiConstantHelper tells apart by their
 * concrete type.
 */
interface IUiConstant
