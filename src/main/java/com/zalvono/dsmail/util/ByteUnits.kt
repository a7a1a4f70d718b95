/*
 * Builds the ordered unit labels for SizeUnits, from bytes upward. The companion presets stop at
 * MB, GB, TB or PB by nulling the first unwanted unit; for example, byteToGb gives bytes, KB, MB,
 * GB.
 */
package com.zalvono.dsmail.util

open class ByteUnits @JvmOverloads constructor(
    byteUnit: String = "bytes",
    kbUnit: String? = "KB",
    mbUnit: String? = "MB",
    gbUnit: String? = "GB",
    tbUnit: String? = "TB",
    vararg extraUnits: String
) : SizeUnits() {

    companion object {
        val byteToMb = ByteUnits(gbUnit = null)
        val byteToGb = ByteUnits(tbUnit = null)
        val byteToTb = ByteUnits()
        val byteToPb = ByteUnits(extraUnits = arrayOf("PB"))
    }

    // Each unit is only kept when all smaller units are present
    override val units: List<String> =
        mutableListOf<String>()
            .apply {
                add(byteUnit)
                kbUnit?.let {
                    add(it)
                    mbUnit?.let { mu ->
                        add(mu)
                        gbUnit?.let { gu ->
                            add(gu)
                            tbUnit?.let {
                                add(it)
                                // Extra units follow only a non-null TB, so extraUnits passed with
                                // a null tbUnit are dropped.
                                addAll(extraUnits)
                            }
                        }
                    }
                }
            }
}
