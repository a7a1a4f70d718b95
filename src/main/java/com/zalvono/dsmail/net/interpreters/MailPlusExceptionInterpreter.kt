package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.BaseGeneralExceptionInterpreter

/**
 * Open subclass of BaseGeneralExceptionInterpreter with no overrides, giving MailPlus code its own
 * interpreter type that subclasses can extend.
 */
open class MailPlusExceptionInterpreter(context: Context) : BaseGeneralExceptionInterpreter(context)
