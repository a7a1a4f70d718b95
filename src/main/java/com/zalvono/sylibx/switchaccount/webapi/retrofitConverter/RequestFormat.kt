package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

/**
 * This field could retrieve the format of request content.
 */
@Target(AnnotationTarget.FIELD)
annotation class RequestFormat(
    val format: String = ""
) {
    /**
     * Named value for format; the annotation defaults to an empty format string.
     */
    companion object {
        const val FORMAT_JSON = "JSON"
    }
}
