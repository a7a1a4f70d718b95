/*
 * Exception reported when the mail client API cannot be found; no data.
 */
package com.zalvono.dsmail.net

class NoMailPlusException : Exception()
