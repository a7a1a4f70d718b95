package com.zalvono.dsmail.model.ai

/**
 * Enum representing different modes/strategies to initialize AI Writer
 */
enum class AIWriterInitMode {
    // AI assistant with empty prompt
    AI_ASSISTANT_PROMPT,
    /**
     * Chosen whenever valid AI input already exists, so no dialog is shown.
     */
    AI_ASSISTANT_FULL,
    DIRECTLY_SMART_REPLY
}
