/*
 * Reads the bcc header of a parsed mailto link, giving null when that header is absent.
 */
package com.zalvono.dsmail.util

import android.net.MailTo

val MailTo.bcc: String? get() = headers[BCC]

private const val BCC = "bcc"
