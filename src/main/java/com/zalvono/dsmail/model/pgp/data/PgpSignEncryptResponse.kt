/*
 * Result of a sign/encrypt operation, built only through the companion factories because the
 * constructor is private. Only generateForSuccess sets resultMessage, filling it with the produced
 * text. Every error factory leaves it null, so the cause is reported through Result alone.
 */
package com.zalvono.dsmail.model.pgp.data

class PgpSignEncryptResponse private constructor(
    val result: Result,
    val resultMessage: String? = null
){

    /**
     * Outcome codes, each created by exactly one factory below.
     */
    enum class Result {
        SUCCESS,
        ERROR_UNKNOWN,
        ERROR_NONSUPPORT,
        ERROR_ENCRYPTION_NO_KEYS,
        ERROR_INVALID_PASSPHRASE,
        ERROR_SIGNING_NO_KEYS
    }

    companion object {

        /**
         * On SUCCESS, callers read the produced text from resultMessage.
         */
        @JvmStatic
        fun generateForSuccess(text: String) : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.SUCCESS, text)
        }

        @JvmStatic
        fun generateForUnknown() : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.ERROR_UNKNOWN)
        }

        @JvmStatic
        fun generateForNonSupport() : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.ERROR_NONSUPPORT)
        }

        @JvmStatic
        fun generateForEncryptionEmptyKey() : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.ERROR_ENCRYPTION_NO_KEYS)
        }

        @JvmStatic
        fun generateForInvalidPassPhrase() : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.ERROR_INVALID_PASSPHRASE)
        }

        @JvmStatic
        fun generateForSigningNoKey() : PgpSignEncryptResponse {
            return PgpSignEncryptResponse(Result.ERROR_SIGNING_NO_KEYS)
        }
    }
}
