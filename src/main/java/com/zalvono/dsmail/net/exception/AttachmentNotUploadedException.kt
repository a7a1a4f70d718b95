/*
 * Marker exception with no message or cause, so callers can tell it apart only by its type.
 */
package com.zalvono.dsmail.net.exception

class AttachmentNotUploadedException : Exception()
