/*
 * Fetches avatars for a set of contacts in chunks of at most CHUNK_SIZE ids, running one
 * ContactGetAvatarWork per chunk in sequence. Each chunk work skips its own notification. A single
 * contact-change notification follows the last chunk.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactGetAvatarSequentialWork(
        workEnvironment: WorkEnvironment,
        contactIds: Set<Int>
) : AbstractSequentialWork<Unit>(workEnvironment) {

    /**
     * For example, 250 ids give chunks of 100, 100 and 50, so getWorkCount returns 3; an empty set
     * gives no chunks and no notification.
     */
    var chunkedContactIds: List<List<Int>> = contactIds.chunked(CHUNK_SIZE)

    override fun getWorkCount() = chunkedContactIds.size

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        val currentContactsIds = chunkedContactIds[index]
        // False turns off the chunk's own notification.
        return ContactGetAvatarWork(workEnvironment, currentContactsIds, false)
    }

    override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>): Boolean {
        // With 3 chunks, only index 2 sends the notification.
        if (index == chunkedContactIds.size - 1) {
            ContactUtils.notifyContactChange()
        }
        return true
    }

    companion object {
        const val CHUNK_SIZE = 100
    }

}
