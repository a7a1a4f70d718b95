/*
 * Marker exception that MailPlusLoginExceptionInterpreter turns into the package-not-found
 * message.
 */
package com.zalvono.dsmail.net.exception

class NoMailPlusException : Exception()
