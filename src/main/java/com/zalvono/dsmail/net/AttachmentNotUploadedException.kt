/*
 * Exception type for an attachment that was not uploaded; it carries no data.
 */
package com.zalvono.dsmail.net

class AttachmentNotUploadedException : Exception()
