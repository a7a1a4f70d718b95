/*
 * Contract for types that expose one read-only text description.
 */
package com.zalvono.dsmail.viewmodel

interface DescriptionProvider {
    val description: String
}
