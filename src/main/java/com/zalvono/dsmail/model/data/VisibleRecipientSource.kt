/*
 * Declares the to and cc recipient lists a recipient source exposes.
 */
package com.zalvono.dsmail.model.data

interface VisibleRecipientSource {
    val to: List<EmailAddress>
    val cc: List<EmailAddress>
}
