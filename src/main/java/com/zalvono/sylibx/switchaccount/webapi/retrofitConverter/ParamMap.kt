/*
 * Marks a string-map field whose entries are each added as a form parameter.
 */
package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

@Target(AnnotationTarget.FIELD)
annotation class ParamMap
