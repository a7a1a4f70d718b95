package com.zalvono.dsmail.model.data.address

// Caution: This class is for addressing only the Cc issue, but can not be used for all conditions.
// If you invoke a function or it leaks the data from Bcc to other field, consider adding the field
// explicitly to input parameter, then move the responsibility to its invoker; if the field can
// be redefined, you should use RecipientSource::class.java or RecipientSource.generateInstance
// for that.
// This interface only guarantees Cc information is accessible.
interface VisibleRecipientSource {
    /**
     * Exposes only To and Cc, so code taking this type cannot read Bcc through it.
     */
    val to: List<EmailAddress>
    val cc: List<EmailAddress>
}
