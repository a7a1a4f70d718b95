/*
 * Open record of stored thread fields that MessageThread extends with parsed preview, draft and
 * label content.
 */
package com.zalvono.dsmail.model.data.thread

open class ThreadInfoForDb(
    override val id: Long,
    val lastModifiedTime: Long,
    override val isMailMerge: Boolean,
    override var aiSummaryGeneratedTime: Long
) : BaseThreadInfo
