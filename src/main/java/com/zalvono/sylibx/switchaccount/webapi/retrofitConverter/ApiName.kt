package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

/**
 * This field will be used as api name value in the post request body
 */
@Target(AnnotationTarget.FIELD)
annotation class ApiName
