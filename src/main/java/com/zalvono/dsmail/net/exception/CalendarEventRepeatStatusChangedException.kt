/*
 * Marker exception that CalendarExceptionInterpreter maps to the repeat-status-changed failure
 * string.
 */
package com.zalvono.dsmail.net.exception

class CalendarEventRepeatStatusChangedException : Exception()
