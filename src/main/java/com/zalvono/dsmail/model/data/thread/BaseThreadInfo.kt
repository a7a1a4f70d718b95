/*
 * Declares the id, mail-merge flag and mutable AI-summary time shared by thread records.
 * generateInstance builds an anonymous implementation from plain values in which only the summary
 * time can change.
 */
package com.zalvono.dsmail.model.data.thread

interface BaseThreadInfo {

    val id: Long

    val isMailMerge: Boolean

    var aiSummaryGeneratedTime: Long

    companion object {
        fun generateInstance(id: Long, isMailMerge: Boolean, aiSummaryGeneratedTime: Long): BaseThreadInfo {
            return object : BaseThreadInfo {
                override val id: Long = id

                override val isMailMerge: Boolean = isMailMerge

                override var aiSummaryGeneratedTime: Long = aiSummaryGeneratedTime
            }
        }

    }
}
