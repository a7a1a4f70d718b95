/*
 * Builds AI text-completion requests, and the private constructor forces callers through companion
 * factories that each pair a fixed Prompt with its arguments. Factories taking a plain String wrap
 * it in AICustomArgs. Custom instruction, smart compose and smart reply instead accept
 * caller-built AICustomArgs. Response handling is inherited from BaseAICreateWork, so this class
 * only shapes the request.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.net.request.ai.AICustomArgs
import com.zalvono.dsmail.net.request.ai.AILanguage
import com.zalvono.dsmail.net.request.ai.ApiAICompletion
import com.zalvono.dsmail.net.request.ai.ApiAICompletion.Prompt
import com.zalvono.dsmail.net.vos.response.ai.AICompletionResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AICompletionWork private constructor(
    workEnvironment: WorkEnvironment,
    private val aiCustomArgs: AICustomArgs,
    private val prompt: ApiAICompletion.Prompt
) : BaseAICreateWork(workEnvironment) {

    /**
     * Both stored values go into a single create call. For example, generateForMakeShorter(env,
     * "text") sends AICustomArgs("text") with Prompt.MAKE_SHORTER.
     */
    override fun onPrepareRequestCall(): ApiRequestCall<AICompletionResponseVo> {
        return ApiAICompletion().setAsCreate(aiCustomArgs, prompt)
    }

    companion object {
        /**
         * The caller supplies the whole AICustomArgs, so whatever fields it set are sent unchanged
         * with CUSTOM_INSTRUCTION.
         */
        fun generateForCustomInstruction(workEnvironment: WorkEnvironment, aiCustomArgs: AICustomArgs): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                aiCustomArgs,
                Prompt.CUSTOM_INSTRUCTION
            )
        }

        /**
         * The tone, length, writing and grammar factories all wrap the text as
         * AICustomArgs(content), leaving its other parameters at their defaults. They differ only
         * in the Prompt they pick.
         */
        fun generateForChangeToneFormal(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.CHANGE_TONE_FORMAL
            )
        }

        fun generateForChangeToneCasual(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.CHANGE_TONE_CASUAL
            )
        }

        fun generateForMakeShorter(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.MAKE_SHORTER
            )
        }

        fun generateForMakeLonger(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.MAKE_LONGER
            )
        }

        fun generateForImproveWriting(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.IMPROVE_WRITING
            )
        }

        fun generateForFixGrammar(workEnvironment: WorkEnvironment, content: String): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content),
                Prompt.FIX_GRAMMAR
            )
        }

        /**
         * Like custom instruction, smart compose takes prebuilt args, so the caller can supply
         * more than plain content.
         */
        fun generateForSmartCompose(workEnvironment: WorkEnvironment, aiCustomArgs: AICustomArgs): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                aiCustomArgs,
                Prompt.SMART_COMPOSE
            )
        }

        /**
         * Also takes caller-built AICustomArgs, here paired with SMART_REPLY.
         */
        fun generateForSmartReply(workEnvironment: WorkEnvironment, aiCustomArgs: AICustomArgs): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                aiCustomArgs,
                Prompt.SMART_REPLY
            )
        }

        /**
         * Translate is the only factory that sets a named argument, passing the target language
         * alongside the content.
         */
        fun generateForTranslate(workEnvironment: WorkEnvironment, content: String, language: AILanguage): AICompletionWork {
            return AICompletionWork(
                workEnvironment,
                AICustomArgs(content, language = language),
                Prompt.TRANSLATE
            )
        }
    }
}
