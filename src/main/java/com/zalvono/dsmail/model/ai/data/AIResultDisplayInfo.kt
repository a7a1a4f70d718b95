package com.zalvono.dsmail.model.ai.data

/**
 * Handle user result UI display.
 */
interface AIResultDisplayInfo {
    /**
     * Empty when the response carried no id, as AICompletionResult builds it.
     */
    val id: String
    val message: String
    val deIdentified: Boolean
}
