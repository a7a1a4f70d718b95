/*
 * Prepares a create call on the AI completion endpoint, for both custom writing tasks and
 * summaries. Each public overload turns its argument object into a variable map and hands it to
 * the private setAsCreate. That method adds an HTML format preference, selects the create method,
 * and sets the namespace, prompt and vars parameters. It then returns a call typed to the
 * completion response. Those setter calls act on this object, so they must all run before
 * generateCall builds the call.
 */
package com.zalvono.dsmail.net.request.ai

import com.zalvono.dsmail.net.vos.response.ai.AICompletionResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiAICompletion : ApiBaseAIRequest(API_NAME) {

    /**
     * Takes the writing-task arguments; the prompt chooses which task runs, e.g. TRANSLATE or
     * FIX_GRAMMAR.
     */
    fun setAsCreate(aiCustomArgs: AICustomArgs, prompt: Prompt): ApiRequestCall<AICompletionResponseVo> {
        return setAsCreate(prompt, aiCustomArgs.toApiVarMap())
    }

    fun setAsCreate(aiSummaryArgs: AISummaryArgs, prompt: Prompt): ApiRequestCall<AICompletionResponseVo> {
        return setAsCreate(prompt, aiSummaryArgs.toApiVarMap())
    }

    /**
     * Changes the given map in place. Each toApiVarMap call returns a fresh map, so adding the
     * format key leaves the argument objects untouched.
     */
    private fun setAsCreate(prompt: Prompt, varMap: MutableMap<String, Any>): ApiRequestCall<AICompletionResponseVo> {
        // set prefer format to html
        varMap[VARS_KEY__FORMAT_PREFERRED] = VARS_VALUE__FORMAT_HTML

        setApiMethod(Method.CREATE)

        putParam(PARAM_KEY__NAMESPACE, "MailClient")
        putParam(PARAM_KEY__PROMPT, prompt.value)
        // The whole map, including formatPreferred, is passed as a single parameter value under
        // "vars".
        putParam(PARAM_KEY__VARS, varMap)

        return generateCall(AICompletionResponseVo::class.java)
    }

    /**
     * Overriding toString makes each constant render as its lowercase wire name ("create") instead
     * of its constant name.
     */
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        CREATE("create");

        override fun toString(): String {
            return value
        }
    }

    /**
     * Each value is the hyphenated name sent as the prompt parameter, e.g. SUMMARIZE_BRIEF sends
     * "summarize-brief".
     */
    enum class Prompt(val value: String) {
        CUSTOM_INSTRUCTION(value = PARAM_VALUE__CUSTOM_INSTRUCTION),
        CHANGE_TONE_FORMAL(value = PARAM_VALUE__CHANGE_TONE_FORMAL),
        CHANGE_TONE_CASUAL(value = PARAM_VALUE__CHANGE_TONE_CASUAL),
        MAKE_SHORTER(value = PARAM_VALUE__MAKE_SHORTER),
        MAKE_LONGER(value = PARAM_VALUE__MAKE_LONGER),
        IMPROVE_WRITING(value = PARAM_VALUE__IMPROVE_WRITING),
        FIX_GRAMMAR(value = PARAM_VALUE__FIX_GRAMMAR),
        SMART_COMPOSE(value = PARAM_VALUE__SMART_COMPOSE),
        SMART_REPLY(value = PARAM_VALUE__SMART_REPLY),
        TRANSLATE(value = PARAM_VALUE__TRANSLATE),
        SUMMARIZE_BRIEF(value = PARAM_VALUE__SUMMARIZE_BRIEF),
        SUMMARIZE_DETAILED(value = PARAM_VALUE__SUMMARIZE_DETAILED),
        SUMMARIZE_ACTION_POINTS(value = PARAM_VALUE__SUMMARIZE_ACTION_POINTS);
    }

    companion object {
        private const val API_NAME = "SYNO.AI.Completion"

        private const val METHOD_NAME_CREATE = "create"

        private const val PARAM_KEY__NAMESPACE = "namespace"
        private const val PARAM_KEY__PROMPT = "prompt"
        private const val PARAM_KEY__VARS = "vars"

        private const val PARAM_VALUE__CUSTOM_INSTRUCTION = "custom-instruction"
        private const val PARAM_VALUE__CHANGE_TONE_FORMAL = "change-tone-formal"
        private const val PARAM_VALUE__CHANGE_TONE_CASUAL = "change-tone-casual"
        private const val PARAM_VALUE__MAKE_SHORTER = "make-shorter"
        private const val PARAM_VALUE__MAKE_LONGER = "make-longer"
        private const val PARAM_VALUE__IMPROVE_WRITING = "improve-writing"
        private const val PARAM_VALUE__FIX_GRAMMAR = "fix-grammar"
        private const val PARAM_VALUE__SMART_COMPOSE = "smart-compose"
        private const val PARAM_VALUE__SMART_REPLY = "smart-reply"
        private const val PARAM_VALUE__TRANSLATE = "translate"
        private const val PARAM_VALUE__SUMMARIZE_BRIEF = "summarize-brief"
        private const val PARAM_VALUE__SUMMARIZE_DETAILED = "summarize-detailed"
        private const val PARAM_VALUE__SUMMARIZE_ACTION_POINTS = "summarize-action-points"

        private const val VARS_KEY__FORMAT_PREFERRED = "formatPreferred"

        private const val VARS_VALUE__FORMAT_HTML = "html"
    }
}
