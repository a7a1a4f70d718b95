package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

/**
 * Like `Param`, the field is sent in the post request body, but its value is sent as it is,
 * without the double quotes that `Param` puts around a string.
 */
@Target(AnnotationTarget.FIELD)
annotation class NoDoubleQuoteParam
