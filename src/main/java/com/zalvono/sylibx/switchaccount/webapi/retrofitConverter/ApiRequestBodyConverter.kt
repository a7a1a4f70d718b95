/*
 * Turns an annotated request object into a URL-encoded form body by reflecting over its declared
 * fields. convert first takes the required api, method and version values through getByParam. It
 * then walks every field, adding Param values (strings quoted), NoDoubleQuoteParam values raw, and
 * each ParamMap entry. The finished FormBody is wrapped so its content type carries an explicit
 * UTF-8 charset.
 */
package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.IOException
import java.lang.reflect.Field

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

import retrofit2.Converter

/**
 * Builds a form request body from the fields annotated with
 * `ApiName`, `Method`, `Version`, `Param` and `ParamMap`.
 */

class ApiRequestBodyConverter<T : Any>(private val gson: Gson) :
    Converter<T, RequestBody> {


    @Throws(IOException::class)
    override fun convert(value: T): RequestBody? {
        // declaredFields covers only fields declared on the runtime class itself, not inherited
        // ones, so annotated fields must sit in the concrete class.
        val fields = value::class.java.declaredFields
        val method = method(value, fields)
        val version = version(value, fields)
        // addEncoded sends these three values without percent-encoding, and they come first in the
        // body because form parameters keep insertion order.
        val urlencoded = FormBody.Builder()
            .addEncoded("api", api(value, fields))
            .addEncoded("method", method)
            .addEncoded("version", version)

        // A field that carries more than one of these annotations is added once for each of them.
        for (field in fields) {
            if (field.getAnnotation(Param::class.java) != null) {
                try {
                    field.isAccessible = true
                    // The key defaults to the field name unless SerializedName overrides it, so
                    // stopWhenError is sent as stop_when_error.
                    var name = field.name
                    field.getAnnotation(SerializedName::class.java)?.let {
                        name = it.value
                    }
                    // Null-valued fields are left out entirely rather than sent empty.
                    field.get(value)?.let {
                        var value = it.toString()

                        // Strings are wrapped in double quotes, with backslashes escaped before
                        // quotes so the added escapes are not doubled; a"b becomes "a\"b". Other
                        // types go out unquoted via toString(), such as true or 1.
                        if (field.type == String::class.java) {
                            value = """"${value.replace("\\", "\\\\").replace("\"", "\\\"")}""""
                        }

                        // add encodes name and value for the form body.
                        urlencoded.add(
                            name,
                            value
                        )
                    }
                } catch (ignored: IllegalAccessException) {
                    // The field is skipped and conversion continues.
                    ignored.printStackTrace()
                }
            }

            // addEncoded applies neither quoting nor percent-encoding, so the value must already
            // be form-encoded.
            if (field.getAnnotation(NoDoubleQuoteParam::class.java) != null) {
                try {
                    field.isAccessible = true
                    var name = field.name
                    field.getAnnotation(SerializedName::class.java)?.let {
                        name = it.value
                    }
                    field.get(value)?.let {
                        urlencoded.addEncoded(name, it.toString())
                    }
                } catch (ignored: IllegalAccessException) {
                    ignored.printStackTrace()
                }
            }

            if (field.getAnnotation(ParamMap::class.java) != null) {
                try {
                    // ParamMap entries go through add(), which encodes them, like Param values.
                    field.isAccessible = true
                    (field.get(value) as Map<String, String>).forEach { (p, v) ->
                        urlencoded.add(p, v)
                    }
                } catch (ignored: IllegalAccessException) {
                    ignored.printStackTrace()
                }
            }
        }

        val body = urlencoded.build()

        // Only the content type changes to MEDIA_TYPE; length and bytes are delegated to the
        // FormBody unchanged.
        return object : RequestBody() {
            override fun contentType(): MediaType? = MEDIA_TYPE
            override fun contentLength(): Long = body.contentLength()
            override fun writeTo(sink: BufferedSink) {
                return body.writeTo(sink)
            }
        }
    }

    companion object {
        /**
         * Parsed once on first use; toMediaTypeOrNull returns null only if the string cannot be
         * parsed.
         */
        internal val MEDIA_TYPE by lazy {
            "application/x-www-form-urlencoded; charset=UTF-8".toMediaTypeOrNull()
        }
    }



    /**
     * Returns toString() of the first field, in declaredFields order, that has the annotation and
     * a non-null value; annotated fields holding null are passed over. With no such field it
     * throws IllegalArgumentException, so a model lacking ApiName, Method or Version cannot be
     * converted.
     */
    private fun getByParam(
        value: T,
        fields: Array<Field>,
        annotationClass: Class<out Annotation>
    ): String {
        fields.forEach { field ->
            if (field.getAnnotation(annotationClass) != null) {
                try {
                    field.isAccessible = true
                    val v = field[value]

                    if (v != null) {
                        return v.toString()
                    }
                } catch (e: IllegalAccessException) {
                    // Unlike the parameter loop, which only logs access failures, this rethrows
                    // them.
                    throw IllegalArgumentException(e)
                }
            }
        }

        throw IllegalArgumentException("No @${annotationClass.name} provided")
    }

    private fun api(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, ApiName::class.java)
    }

    private fun method(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, Method::class.java)
    }

    private fun version(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, Version::class.java)
    }
}
