/*
 * Retrofit converter factory that pairs Gson-based response decoding with ApiRequestBodyConverter
 * for request bodies. Every request body type gets the same reflective form converter whatever its
 * declared type. Responses use the Gson adapter for the declared return type.
 */
package com.zalvono.sylibx.switchaccount.webapi.retrofitConverter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * This converter is for the case that query param is not clear at compile time
 */

class ApiConverterFactory(
    private val gson: Gson
) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        // type!! throws NullPointerException if Retrofit passes a null type.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return GsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody>? = ApiRequestBodyConverter<Any>(gson)

    inner class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
        Converter<ResponseBody, T> {
        override fun convert(value: ResponseBody): T {
            // use closes the response body after reading, even when the adapter throws.
            value.use {
                val jsonReader = gson.newJsonReader(it.charStream())
                return adapter.read(jsonReader)
            }
        }
    }

    companion object {
        fun create(): Converter.Factory {
            return ApiConverterFactory(Gson())
        }

        /**
         * Rejecting a null Gson here means the factory is never built without one.
         */
        fun create(gson: Gson?): Converter.Factory {
            if (gson == null) throw NullPointerException("gson == null")
            return ApiConverterFactory(gson)
        }
    }
}
