/*
 * Builds AI summary requests for message data through three companion factories, each picking a
 * summary Prompt, while the private constructor keeps prompt and AISummaryArgs paired. It reuses
 * ApiAICompletion's create call and BaseAICreateWork's handling, so it differs from
 * AICompletionWork only in its argument type and prompts.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.dsmail.net.request.ai.AISummaryArgs
import com.zalvono.dsmail.net.request.ai.ApiAICompletion
import com.zalvono.dsmail.net.request.ai.ApiAICompletion.Prompt
import com.zalvono.dsmail.net.vos.response.ai.AICompletionResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AISummaryCreateWork private constructor(
    workEnvironment: WorkEnvironment,
    private val aiSummaryArgs: AISummaryArgs,
    private val prompt: ApiAICompletion.Prompt
) : BaseAICreateWork(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<AICompletionResponseVo> {
        return ApiAICompletion().setAsCreate(aiSummaryArgs, prompt)
    }

    companion object {
        /**
         * The brief and detailed factories pass only messagesData to AISummaryArgs.
         */
        fun generateForSummaryBrief(workEnvironment: WorkEnvironment, messagesData: String): AISummaryCreateWork {
            return AISummaryCreateWork(
                workEnvironment,
                AISummaryArgs(messagesData),
                Prompt.SUMMARIZE_BRIEF
            )
        }

        fun generateForSummaryDetailed(workEnvironment: WorkEnvironment, messagesData: String): AISummaryCreateWork {
            return AISummaryCreateWork(
                workEnvironment,
                AISummaryArgs(messagesData),
                Prompt.SUMMARIZE_DETAILED
            )
        }

        /**
         * Only the action-points summary also sends smtpAccountList as the second AISummaryArgs
         * argument.
         */
        fun generateForSummaryActionPoints(
            workEnvironment: WorkEnvironment,
            messagesData: String,
            smtpAccountList: List<String>
        ): AISummaryCreateWork {
            return AISummaryCreateWork(
                workEnvironment,
                AISummaryArgs(messagesData, smtpAccountList),
                Prompt.SUMMARIZE_ACTION_POINTS
            )
        }
    }
}
