/*
 * Wraps a key fingerprint string and derives from it a numeric key ID that can be compared with
 * library key IDs.
 */
package com.zalvono.dsmail.model.pgp.data

import com.zalvono.dsmail.Constant
import java.math.BigInteger

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class MyPgpKeyId(private val fingerPrint: String) {
    val longId: Long

    init {
        // BigInteger.toLong keeps only the low 64 bits, so a long fingerprint yields its trailing
        // part as the ID.
        longId = BigInteger(fingerPrint, Constant.RADIX_HEX).toLong()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MyPgpKeyId) return false

        return EqualsBuilder()
                .append(fingerPrint, other.fingerPrint).build()
    }

    override fun hashCode(): Int {
        return HashCodeBuilder().append(fingerPrint).build()
    }
}
