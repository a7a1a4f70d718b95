package com.zalvono.dsmail.model.composer

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Unifies the execution method of the tasks doing some processing for a draft.
 */
interface IfDraftTask {
    /**
     * Runs the task.
     *
     * @param backgroundDispatcher dispatcher for the work done in the background.
     */
    fun execute(backgroundDispatcher: CoroutineDispatcher)
}
