/*
 * Starts mailbox list, create, update, subscribe and delete work against the mail work environment
 * read from StatusManager on each call. Each method builds its work, wraps it with the caller's
 * nullable Unit handler in a coroutine work task, and starts it with execute(), without a
 * dedicated executor. Only the fetch method is exposed statically to Java, with a no-argument
 * overload from its null default. The others are reached through the object's INSTANCE.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.mailbox.MailboxCreateAndUpdateWork
import com.zalvono.dsmail.model.work.mailbox.MailboxDeleteAndUpdateWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.dsmail.model.work.mailbox.MailboxSetAndUpdateWork
import com.zalvono.dsmail.model.work.mailbox.MailboxSubscribeWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import kotlin.Unit

object MailboxRequestHelper {
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    @JvmOverloads
    @JvmStatic
    fun requestToFetchMailbox(statusHandler: WorkStatusHandler<Unit>? = null) {
        MailboxListComplexWork(workEnvironment)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * parentId is passed through unchecked, so which values mean a top-level mailbox is decided by
     * MailboxCreateAndUpdateWork.
     */
    fun requestToCreateMailbox(
        mailboxName: String,
        parentId: Int,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        MailboxCreateAndUpdateWork(workEnvironment, mailboxName, parentId)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * The new name and parent are nullable and passed through as is, leaving their null handling
     * to MailboxSetAndUpdateWork.
     */
    fun requestToSetMailbox(
        mailboxId: Int,
        newMailboxName: String?,
        newParentId: Int?,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        MailboxSetAndUpdateWork(
            workEnvironment,
            mailboxId,
            newMailboxName,
            newParentId
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * Unlike the other mailbox requests, this one identifies the mailbox by its path string rather
     * than an id. The same call subscribes or unsubscribes depending on isSubscribe.
     */
    fun requestToSubscribeMailbox(
        mailboxPath: String,
        isSubscribe: Boolean,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        MailboxSubscribeWork(workEnvironment, mailboxPath, isSubscribe)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * Several mailboxes are deleted in one work task. The id list reaches
     * MailboxDeleteAndUpdateWork without checks for empty input or duplicates.
     */
    fun requestToDeleteMailbox(
        toBeDeletedMailboxIdList: List<Int>,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        MailboxDeleteAndUpdateWork(
            workEnvironment,
            toBeDeletedMailboxIdList
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }
}
