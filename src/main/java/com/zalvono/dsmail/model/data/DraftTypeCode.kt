/*
 * Holds the integer codes stored in DraftType.code, with -1 marking the undefined type.
 */
package com.zalvono.dsmail.model.data

object DraftTypeCode {
    const val UNDEFINED = -1
    const val NEW = 0
    const val REPLY = 1
    const val FORWARD = 2
}
