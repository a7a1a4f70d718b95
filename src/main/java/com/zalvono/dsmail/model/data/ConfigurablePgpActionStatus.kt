/*
 * A PgpActionStatus subclass that exposes setters for the decryption and signature states, storing
 * an error message or signer user id next to the status. No setter clears a value stored earlier:
 * setDecryptionSuccess after setDecryptionError leaves decryptionErrorMessage in place.
 */
package com.zalvono.dsmail.model.data

class ConfigurablePgpActionStatus : PgpActionStatus() {

    fun setDecryptionNone() {
        this.decryptionStatus = PgpActionStatus.StatusType.None
    }

    fun setDecryptionInit() {
        this.decryptionStatus = PgpActionStatus.StatusType.Init
    }

    fun setDecryptionProcess() {
        this.decryptionStatus = PgpActionStatus.StatusType.Process
    }

    /**
     * The decryption error message is non-null here, while setSignatureError accepts null.
     */
    fun setDecryptionError(errorMessage: String) {
        this.decryptionStatus = PgpActionStatus.StatusType.Error
        this.decryptionErrorMessage = errorMessage
    }

    fun setDecryptionSuccess() {
        this.decryptionStatus = PgpActionStatus.StatusType.Success
    }

    fun setSignatureNone() {
        this.signatureStatus = PgpActionStatus.StatusType.None
    }

    fun setSignatureProcess() {
        this.signatureStatus = PgpActionStatus.StatusType.Process
    }

    fun setSignatureError(errorMessage: String?) {
        this.signatureStatus = PgpActionStatus.StatusType.Error
        this.signatureErrorMessage = errorMessage
    }

    /**
     * Success records the signer's user id, and later calls to the other signature setters leave
     * it unchanged.
     */
    fun setSignatureSuccess(userId: String) {
        this.signatureStatus = PgpActionStatus.StatusType.Success
        this.signatureUserId = userId
    }
}
