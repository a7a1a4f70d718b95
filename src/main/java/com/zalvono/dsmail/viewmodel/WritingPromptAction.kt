/*
 * Models each AI writing request as a value that knows which AIRepository call to make. A caller
 * builds one subtype with its input, then calls execute from a coroutine and reads the Result for
 * display info or a failure. Most actions carry only a content string, Translate adds a target
 * AILanguage, and the compose, reply and custom-instruction actions pass an AICustomArgs instead.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.net.request.ai.AICustomArgs
import com.zalvono.dsmail.net.request.ai.AILanguage
import com.zalvono.dsmail.repository.AIRepository

/**
 * Sealed, so a when over the subtypes can be exhaustive; data classes compare by their arguments,
 * so two actions with the same input are equal.
 */
sealed interface WritingPromptAction {

    /**
     * Suspends, so it must run in a coroutine; success or failure is read from the returned
     * Result.
     */
    suspend fun execute(): Result<AIResultDisplayInfo>

    // improve writing
    data class ImproveWriting(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.improveWriting(content)
    }

    // fix grammar
    data class FixGrammar(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.fixGrammar(content)
    }

    //make shorter
    data class Shorter(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.makeShorter(content)
    }

    //make longer
    data class Longer(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.makeLonger(content)
    }

    //smart compose
    data class SmartCompose(
        val aICustomArgs: AICustomArgs,
    ) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.smartCompose(aICustomArgs)
    }

    //make formal
    data class Formal(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.changeToneFormal(content)
    }

    //make casual
    data class Casual(val content: String) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.changeToneCasual(content)
    }

    //translate to
    data class Translate(
        val content: String,
        val aiLanguage: AILanguage,
    ) : WritingPromptAction {
        /**
         * The text and language pass through unchanged, so the same text with another language is
         * a different action.
         */
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.translateTo(content, aiLanguage)
    }

    //smart reply prompt
    data class SmartReply(
        val aICustomArgs: AICustomArgs,
    ) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.smartReply(aICustomArgs)
    }

    /**
     * Carries no separate content string; everything the repository needs is inside the
     * AICustomArgs.
     */
    data class CustomInstruction(val aICustomArgs: AICustomArgs) : WritingPromptAction {
        override suspend fun execute(): Result<AIResultDisplayInfo> =
            AIRepository.executeCustomInstruction(aICustomArgs)
    }
}
