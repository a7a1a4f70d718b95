/*
 * Adds a bcc list to the to and cc view of recipients. generateInstance builds an anonymous
 * implementation whose getters return the passed lists as given, each defaulting to an empty list.
 */
package com.zalvono.dsmail.model.data

/**
 * Comparing to VisibleRecipientSource, which provides `to`, `cc`, RecipientSource provides an additional property `bcc`.
 */
interface RecipientSource : VisibleRecipientSource {
    val bcc: List<EmailAddress>

    companion object {
        fun generateInstance(
            toList: List<EmailAddress> = emptyList(),
            ccList: List<EmailAddress> = emptyList(),
            bccList: List<EmailAddress> = emptyList()
        ): RecipientSource {
            return object : RecipientSource {
                override val to: List<EmailAddress>
                    get() = toList

                override val cc: List<EmailAddress>
                    get() = ccList

                override val bcc: List<EmailAddress>
                    get() = bccList
            }
        }
    }
}
