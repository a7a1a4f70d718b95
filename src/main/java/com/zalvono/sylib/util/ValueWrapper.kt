package com.zalvono.sylib.util

/**
 * A wrapper that wraps value.
 *
 * Just a value wrapper for marking a passed value as `got passed`.
 *
 * @param value
 *            The wrapper value
 * @param TYPE
 *            Type of the wrapper value
 */
class ValueWrapper<TYPE>(private val value: TYPE) {
    /**
     * Returns the exact reference given at construction, including null.
     */
    fun get(): TYPE = value
}
