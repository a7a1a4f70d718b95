/*
 * Reads the bcc header of a parsed mailto link, or null when it is absent.
 */
package com.zalvono.dsmail.ext

import android.net.MailTo

private const val BCC = "bcc"

val MailTo.bcc: String?
    get() = this.headers[BCC]
