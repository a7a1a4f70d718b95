package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

/**
 * This field will be used as version value in the post request body
 */
@Target(AnnotationTarget.FIELD)
annotation class Version
