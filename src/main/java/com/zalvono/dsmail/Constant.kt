/*
 * Shared constants: the hex radix and unit labels for showing data sizes.
 */
package com.zalvono.dsmail

object Constant {
    // Number Related
    const val RADIX_HEX = 16

    // Size units
    const val BYTE_STRING = "bytes"
    const val KB_STRING = "KB"
    const val MB_STRING = "MB"
    const val GB_STRING = "GB"
    const val TB_STRING = "TB"
    const val PB_STRING = "PB"
}
