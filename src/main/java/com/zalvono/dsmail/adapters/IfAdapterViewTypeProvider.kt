package com.zalvono.dsmail.adapters

/**
 * Interface to declare that object can provide its view type.
 */
interface IfAdapterViewTypeProvider {
    /**
     * Which view type this object wants
     */
    val viewType: Int
}
