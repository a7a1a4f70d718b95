/*
 * Exception that carries an Android string resource id in messageResId instead of message text.
 */
package com.zalvono.dsmail.net.exception

class AIException(val messageResId: Int) : Exception()
