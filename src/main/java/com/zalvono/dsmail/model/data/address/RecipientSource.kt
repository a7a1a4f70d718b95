package com.zalvono.dsmail.model.data.address

// This interface guarantees Bcc information is accessible.
// Caution: Cc information should be visible for users, but Bcc should be invisible.
interface RecipientSource : VisibleRecipientSource {
    val bcc: List<EmailAddress>

    companion object {
        // Lists are kept as passed, not copied. Omitted lists default to empty, giving no
        // recipients there.
        fun generateInstance(toList: List<EmailAddress> = emptyList(),
                             ccList: List<EmailAddress> = emptyList(),
                             bccList: List<EmailAddress> = emptyList()): RecipientSource {
            return object : RecipientSource {
                override val to = toList
                override val cc = ccList
                override val bcc = bccList
            }
        }
    }
}
