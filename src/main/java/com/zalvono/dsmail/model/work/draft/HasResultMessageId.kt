/*
 * Lets a work expose the id of the message it produced.
 */
package com.zalvono.dsmail.model.work.draft

interface HasResultMessageId {
    val resultMessageId: Long
}
