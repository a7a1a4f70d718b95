/*
 * Base for tracking PGP decryption and signature progress: only subclasses may set each status,
 * error message and signer id, which others can read.
 */
package com.zalvono.dsmail.model.data

abstract class PgpActionStatus {

    var decryptionStatus: StatusType = StatusType.None
        protected set
    var signatureStatus: StatusType = StatusType.None
        protected set
    var decryptionErrorMessage: String? = null
        protected set
    var signatureErrorMessage: String? = null
        protected set
    var signatureUserId: String? = null
        protected set

    enum class StatusType {
        None, Init, Process, Error, Success
    }
}
