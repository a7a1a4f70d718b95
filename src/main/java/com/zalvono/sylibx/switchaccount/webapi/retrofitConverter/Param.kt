package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

/**
 * This field could extract as the value of query
 * So this value will be included in post request body.
 * You may use `@SerializedName` to rename the param key
 */
@Target(AnnotationTarget.FIELD)
annotation class Param
